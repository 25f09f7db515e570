// Stand-in for the host framework (stubs/): an internal error of the host.
package pt.bratevex.dif.exception;

/**
 * An internal error of the host framework.
 */
public class InternalFrameworkException extends DIFException {

	private static final long	serialVersionUID	= 1L;

	public InternalFrameworkException(String message) {
		super(message);
	}

	public InternalFrameworkException(String message, Exception cause) {
		super(message, cause);
	}
}
