// Stand-in for the host framework (stubs/): the outcome of one REST action on a grid record.
package pt.bratevex.dif.presentation.restfull;

/**
 * Outcome of a REST action (read, insert, update, delete) on a record: a flag, an optional message and the record.
 */
public class RESTfullResponse {

	/** The record (a bean) or null **/
	private Object data;

	/** Message for the user, or null **/
	private String message;

	/** Whether the action succeeded **/
	private boolean success;

	public RESTfullResponse(boolean success, Object data) {
		this(null, success, data);
	}

	public RESTfullResponse(String message, boolean success, Object data) {
		this.message = message;
		this.success = success;
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return success;
	}

}
