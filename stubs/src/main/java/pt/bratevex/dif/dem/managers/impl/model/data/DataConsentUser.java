// Stand-in for the host framework (stubs/): the RGPD record of a user (table DIF.DATA_CONSENT_USER).
package pt.bratevex.dif.dem.managers.impl.model.data;

/**
 * The RGPD record of a user in a configuration: DIF user ID and business ID (table DIF.DATA_CONSENT_USER).
 */
public class DataConsentUser extends RGPDEntity {

	private String configId;

	private String userId;

	private String businessId;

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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	/** Attribute paths of a DataConsentUser reached by a relation path. */
	public static class Path extends EntityPath {

		Path(String prefix) {
			super(prefix);
		}

		public String ID() {
			return path("id");
		}

		public String USERID() {
			return path("userId");
		}

		public String BUSINESSID() {
			return path("businessId");
		}
	}
}
