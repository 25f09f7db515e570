// Stand-in for the host framework (stubs/): an error in the flow of a request.
package pt.bratevex.dif.exception.controller;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.exception.BusinessException;

/**
 * An error in the flow of a request; the request context is kept in the exception context.
 */
public class BusinessFlowException extends BusinessException {

	private static final long	serialVersionUID	= 1L;

	public BusinessFlowException(String message, Exception cause, IDIFContext context) {
		super(message, cause);
		addToExceptionContext(context);
	}
}
