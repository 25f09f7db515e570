/*
 * Runs the shared consent check before stage execution, where a user lacking valid consents is
 * redirected to "myconsents".
 */
package pt.bratevex.dif.rgpd.api;

import pt.bratevex.dif.controller.interceptors.IDIFInterpectorBeforeExecute;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.exception.controller.BusinessFlowException;

public class RGPDDIFInterceptorBeforeExecution extends AbstractRGPDDIFInterceptor implements IDIFInterpectorBeforeExecute {

	public void executeLogic(IDIFContext context) throws BusinessFlowException {
		commonRGPDRedirectInterceptorLogic(context, false);
	}
}
