// Stand-in for the host framework (stubs/): an encoding or decoding error.
package pt.bratevex.utils.crypto.exeption;

/**
 * An encoding or decoding error.
 */
public class CryptoException extends Exception {

	private static final long	serialVersionUID	= 1L;

	public CryptoException(String message) {
		super(message);
	}

	public CryptoException(String message, Exception cause) {
		super(message, cause);
	}
}
