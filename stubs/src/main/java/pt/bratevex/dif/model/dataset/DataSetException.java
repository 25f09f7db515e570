// Stand-in for the host framework (stubs/): failure of a dataset operation.
package pt.bratevex.dif.model.dataset;

/**
 * Failure of a dataset operation.
 */
public class DataSetException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataSetException(String message) {
		super(message);
	}

	public DataSetException(String message, Throwable cause) {
		super(message, cause);
	}
}
