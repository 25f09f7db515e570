// Stand-in for the host framework (stubs/): a user's review of a consent (table DIF.DATA_CONSENT_REVIEW).
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.sql.Timestamp;

/**
 * The last time a user reviewed a consent (table DIF.DATA_CONSENT_REVIEW).
 */
public class DataConsentReview extends RGPDEntity {

	private DataConsent dataConsent;

	private DataConsentUser dataConsentUser;

	private Timestamp lastReviewDate;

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

	public Timestamp getLastReviewDate() {
		return lastReviewDate;
	}

	public void setLastReviewDate(Timestamp lastReviewDate) {
		this.lastReviewDate = lastReviewDate;
	}

	/** Attribute paths of a DataConsentReview reached by a relation path. */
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
