// Stand-in for the host framework (stubs/): an error of the request controller.
package pt.bratevex.dif.exception.controller;

import pt.bratevex.dif.exception.DIFException;

/**
 * An error of the request controller.
 */
public class ControllerException extends DIFException {

	private static final long	serialVersionUID	= 1L;

	public ControllerException(String message) {
		super(message);
	}

	public ControllerException(String message, Exception cause) {
		super(message, cause);
	}
}
