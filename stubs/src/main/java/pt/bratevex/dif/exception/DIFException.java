// Stand-in for the host framework (stubs/): base checked exception of the host.
package pt.bratevex.dif.exception;

/**
 * Base of the host's checked exceptions.
 */
public class DIFException extends Exception {

	private static final long	serialVersionUID	= 1L;

	public DIFException(String message) {
		super(message);
	}

	public DIFException(Exception cause) {
		super(cause);
	}

	public DIFException(String message, Exception cause) {
		super(message, cause);
	}
}
