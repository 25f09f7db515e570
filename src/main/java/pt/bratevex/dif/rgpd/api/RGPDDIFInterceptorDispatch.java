/*
 * Routes both the before-dispatch and before-execute hooks into the redirect logic inherited from
 * AbstractRGPDDIFInterceptor, which tells them apart only by the boolean flag each passes.
 */
package pt.bratevex.dif.rgpd.api;

import pt.bratevex.dif.controller.interceptors.IDIFInterceptorDispatcher;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.exception.controller.BusinessFlowException;
import pt.bratevex.dif.exception.controller.ControllerException;

public class RGPDDIFInterceptorDispatch extends AbstractRGPDDIFInterceptor implements IDIFInterceptorDispatcher {

    public RGPDDIFInterceptorDispatch() {
    }


    @Override
    public void dispatchBefore(IDIFContext context) throws BusinessFlowException, ControllerException {

        // Passes true here and false in executeBefore, so the shared logic can tell which hook
        // called it.
        commonRGPDRedirectInterceptorLogic(context, true);
    }


    @Override
    public void executeBefore(IDIFContext context) throws BusinessFlowException {

        commonRGPDRedirectInterceptorLogic(context, false);

    }



}
