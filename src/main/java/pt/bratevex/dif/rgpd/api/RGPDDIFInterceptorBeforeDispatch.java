/*
 * Runs the shared consent check before dispatch, where a user lacking valid consents has the stage
 * switched to "myconsents" in place, not redirected.
 */
package pt.bratevex.dif.rgpd.api;

import pt.bratevex.dif.controller.interceptors.IDIFInterceptorBeforeDispatch;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.exception.controller.BusinessFlowException;
import pt.bratevex.dif.exception.controller.ControllerException;

public class RGPDDIFInterceptorBeforeDispatch extends AbstractRGPDDIFInterceptor implements IDIFInterceptorBeforeDispatch {

	public void executeLogic(IDIFContext context) throws BusinessFlowException, ControllerException {
		commonRGPDRedirectInterceptorLogic(context, true);
	}
}
