// Stand-in for the host framework (stubs/): a comment on an RGPD rights request (table DIF.USER_DATA_REQUEST_COMMENT).
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.sql.Timestamp;

/**
 * A comment on an RGPD rights request (table DIF.USER_DATA_REQUEST_COMMENT).
 */
public class UserDataRequestComment extends RGPDEntity {

	private UserDataRequest userDataRequest;

	private String userId;

	private String commentBody;

	private Timestamp commentDate;

	/** Attribute paths of this entity (for queries, filters, grid columns). */
	public static Path FK() {
		return new Path("");
	}

	public UserDataRequest getUserDataRequest() {
		return userDataRequest;
	}

	public void setUserDataRequest(UserDataRequest userDataRequest) {
		this.userDataRequest = userDataRequest;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCommentBody() {
		return commentBody;
	}

	public void setCommentBody(String commentBody) {
		this.commentBody = commentBody;
	}

	public Timestamp getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(Timestamp commentDate) {
		this.commentDate = commentDate;
	}

	/** Attribute paths of a UserDataRequestComment reached by a relation path. */
	public static class Path extends EntityPath {

		Path(String prefix) {
			super(prefix);
		}

		public UserDataRequest.Path userDataRequest() {
			return new UserDataRequest.Path(path("userDataRequest"));
		}
	}
}
