// Stand-in for the host framework (stubs/): an RGPD consent (table DIF.DATA_CONSENT).
package pt.bratevex.dif.dem.managers.impl.model.data;

/**
 * An RGPD consent of a configuration (table DIF.DATA_CONSENT).
 */
public class DataConsent extends RGPDEntity {

	private String configId;

	private String businessId;

	private String title;

	private String description;

	private String profileId;

	private String stageId;

	private Long templateDocumentId;

	private boolean isGlobal;

	private boolean isEnabled;

	private boolean isMandatory;

	private boolean isAnsweredWhenDisabled;

	private boolean isMustConfirmBymail;

	private boolean isMustUploadProof;

	private boolean isProtected;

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

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public String getStageId() {
		return stageId;
	}

	public void setStageId(String stageId) {
		this.stageId = stageId;
	}

	public Long getTemplateDocumentId() {
		return templateDocumentId;
	}

	public void setTemplateDocumentId(Long templateDocumentId) {
		this.templateDocumentId = templateDocumentId;
	}

	public boolean isIsGlobal() {
		return isGlobal;
	}

	/** A null flag reads false. */
	public void setIsGlobal(Boolean isGlobal) {
		this.isGlobal = Boolean.TRUE.equals(isGlobal);
	}

	public boolean isIsEnabled() {
		return isEnabled;
	}

	/** A null flag reads false. */
	public void setIsEnabled(Boolean isEnabled) {
		this.isEnabled = Boolean.TRUE.equals(isEnabled);
	}

	public boolean isIsMandatory() {
		return isMandatory;
	}

	/** A null flag reads false. */
	public void setIsMandatory(Boolean isMandatory) {
		this.isMandatory = Boolean.TRUE.equals(isMandatory);
	}

	public boolean isIsAnsweredWhenDisabled() {
		return isAnsweredWhenDisabled;
	}

	/** A null flag reads false. */
	public void setIsAnsweredWhenDisabled(Boolean isAnsweredWhenDisabled) {
		this.isAnsweredWhenDisabled = Boolean.TRUE.equals(isAnsweredWhenDisabled);
	}

	public boolean isIsMustConfirmBymail() {
		return isMustConfirmBymail;
	}

	/** A null flag reads false. */
	public void setIsMustConfirmBymail(Boolean isMustConfirmBymail) {
		this.isMustConfirmBymail = Boolean.TRUE.equals(isMustConfirmBymail);
	}

	public boolean isIsMustUploadProof() {
		return isMustUploadProof;
	}

	/** A null flag reads false. */
	public void setIsMustUploadProof(Boolean isMustUploadProof) {
		this.isMustUploadProof = Boolean.TRUE.equals(isMustUploadProof);
	}

	public boolean isIsProtected() {
		return isProtected;
	}

	/** A null flag reads false. */
	public void setIsProtected(Boolean isProtected) {
		this.isProtected = Boolean.TRUE.equals(isProtected);
	}

	/** Attribute paths of a DataConsent reached by a relation path. */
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

		public String BUSINESSID() {
			return path("businessId");
		}

		public String TITLE() {
			return path("title");
		}
	}
}
