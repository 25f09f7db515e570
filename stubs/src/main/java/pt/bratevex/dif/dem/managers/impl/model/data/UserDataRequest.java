// Stand-in for the host framework (stubs/): a user's RGPD rights request (table DIF.USER_DATA_REQUEST).
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.sql.Timestamp;

/**
 * A user's RGPD rights request (table DIF.USER_DATA_REQUEST).
 */
public class UserDataRequest extends RGPDEntity {

	private String configId;

	private DataConsentUser dataConsentUser;

	private String requestType;

	private String state;

	private Timestamp requestDate;

	private Timestamp closeDate;

	private String handlerUserId;

	private Long responseDocumentId;

	/** Attribute paths of this entity (for queries, filters, grid columns). */
	public static Path FK() {
		return new Path("");
	}

	public String getConfigId() {
		return configId;
	}

	public void setConfigId(String configId) {
		this.configId = configId;
	}

	public DataConsentUser getDataConsentUser() {
		return dataConsentUser;
	}

	public void setDataConsentUser(DataConsentUser dataConsentUser) {
		this.dataConsentUser = dataConsentUser;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Timestamp getRequestDate() {
		return requestDate;
	}

	public void setRequestDate(Timestamp requestDate) {
		this.requestDate = requestDate;
	}

	public Timestamp getCloseDate() {
		return closeDate;
	}

	public void setCloseDate(Timestamp closeDate) {
		this.closeDate = closeDate;
	}

	public String getHandlerUserId() {
		return handlerUserId;
	}

	public void setHandlerUserId(String handlerUserId) {
		this.handlerUserId = handlerUserId;
	}

	public Long getResponseDocumentId() {
		return responseDocumentId;
	}

	public void setResponseDocumentId(Long responseDocumentId) {
		this.responseDocumentId = responseDocumentId;
	}

	/** Attribute paths of a UserDataRequest reached by a relation path. */
	public static class Path extends EntityPath {

		Path(String prefix) {
			super(prefix);
		}

		public String ID() {
			return path("id");
		}

		public String CONFIGID() {
			return path("configId");
		}

		public DataConsentUser.Path dataConsentUser() {
			return new DataConsentUser.Path(path("dataConsentUser"));
		}
	}
}
