// Stand-in for the host framework (stubs/): an error of the document repository.
package pt.bratevex.dif.utils.extensions.document;

/**
 * An error of the document repository.
 */
public class DocumentRepositoryException extends Exception {

	private static final long	serialVersionUID	= 1L;

	public DocumentRepositoryException(String message) {
		super(message);
	}

	public DocumentRepositoryException(String message, Exception cause) {
		super(message, cause);
	}
}
