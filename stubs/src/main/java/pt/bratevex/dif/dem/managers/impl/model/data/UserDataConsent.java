// Stand-in for the host framework (stubs/): a user's answer to a consent (table DIF.USER_DATA_CONSENT).
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.sql.Timestamp;

/**
 * A user's answer to a consent: state A(ctive), P(ending) or R(evoked), dates, proof (table DIF.USER_DATA_CONSENT).
 */
public class UserDataConsent extends RGPDEntity {

	private DataConsent dataConsent;

	private DataConsentUser dataConsentUser;

	private String state;

	private String details;

	private Timestamp dateGiven;

	private Timestamp dateConfirmed;

	private Timestamp dateRevoked;

	private Long proofDocumentId;

	/** Attribute paths of this entity (for queries, filters, grid columns). */
	public static Path FK() {
		return new Path("");
	}

	public DataConsent getDataConsent() {
		return dataConsent;
	}

	public void setDataConsent(DataConsent dataConsent) {
		this.dataConsent = dataConsent;
	}

	public DataConsentUser getDataConsentUser() {
		return dataConsentUser;
	}

	public void setDataConsentUser(DataConsentUser dataConsentUser) {
		this.dataConsentUser = dataConsentUser;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public Timestamp getDateGiven() {
		return dateGiven;
	}

	public void setDateGiven(Timestamp dateGiven) {
		this.dateGiven = dateGiven;
	}

	public Timestamp getDateConfirmed() {
		return dateConfirmed;
	}

	public void setDateConfirmed(Timestamp dateConfirmed) {
		this.dateConfirmed = dateConfirmed;
	}

	public Timestamp getDateRevoked() {
		return dateRevoked;
	}

	public void setDateRevoked(Timestamp dateRevoked) {
		this.dateRevoked = dateRevoked;
	}

	public Long getProofDocumentId() {
		return proofDocumentId;
	}

	public void setProofDocumentId(Long proofDocumentId) {
		this.proofDocumentId = proofDocumentId;
	}

	/** Attribute paths of a UserDataConsent reached by a relation path. */
	public static class Path extends EntityPath {

		Path(String prefix) {
			super(prefix);
		}

		public DataConsent.Path dataConsent() {
			return new DataConsent.Path(path("dataConsent"));
		}

		public DataConsentUser.Path dataConsentUser() {
			return new DataConsentUser.Path(path("dataConsentUser"));
		}
	}
}
