// Stand-in for the host framework (stubs/): a consent translation (table DIF.DATA_CONSENT_TRANS).
package pt.bratevex.dif.dem.managers.impl.model.data;

/**
 * The title and description of a consent in one language (table DIF.DATA_CONSENT_TRANS).
 */
public class DataConsentTrans extends RGPDEntity {

	private DataConsent dataConsent;

	private String languageId;

	private String title;

	private String description;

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

	public String getLanguageId() {
		return languageId;
	}

	public void setLanguageId(String languageId) {
		this.languageId = languageId;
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

	/** Attribute paths of a DataConsentTrans reached by a relation path. */
	public static class Path extends EntityPath {

		Path(String prefix) {
			super(prefix);
		}

		public DataConsent.Path dataConsent() {
			return new DataConsent.Path(path("dataConsent"));
		}
	}
}
