package pt.bratevex.dif.rgpd.presentation.parameters;

import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;

/**
 * An object with the entity localized consent data 
 * 
 *
 */
public class LocalizedConsent {

	/**
	 * The flags are Boolean objects, so an unset one reads as null. Values built by
	 * LocalizedConsentParameter are never null, since Boolean.parseBoolean turns a missing request
	 * value into false.
	 */
	private Boolean addConsent;

	private String 					consentId;
	
	private DocumentRepositoryEntry proofDocument;

	private Boolean                 removeConsent;



	/**
	 * Leaves every field null; the request parameter fills them through the setters.
	 */
	public LocalizedConsent() {

	}


	public LocalizedConsent(String consentId, Boolean addConsent, Boolean removeConsent, DocumentRepositoryEntry proofDocument) {
		this.consentId = consentId;
		this.addConsent = addConsent;
		this.removeConsent = removeConsent;
		this.proofDocument = proofDocument;
	}


	/**
	 * @return the addConsent
	 */
	public Boolean getAddConsent() {
		return addConsent;
	}


	/**
	 * @return the consentId
	 */
	public String getConsentId() {
		return consentId;
	}


	/**
	 * @return the proofDocument
	 */
	public DocumentRepositoryEntry getProofDocument() {
		return proofDocument;
	}


	/**
	 * @return the removeConsent
	 */
	public Boolean getRemoveConsent() {
		return removeConsent;
	}


	/**
	 * @param addConsent the addConsent to set
	 */
	public void setAddConsent(Boolean addConsent) {
		this.addConsent = addConsent;
	}


	/**
	 * @param consentId the consentId to set
	 */
	public void setConsentId(String consentId) {
		this.consentId = consentId;
	}


	/**
	 * @param proofDocument the proofDocument to set
	 */
	public void setProofDocument(DocumentRepositoryEntry proofDocument) {
		this.proofDocument = proofDocument;
	}


	/**
	 * @param removeConsent the removeConsent to set
	 */
	public void setRemoveConsent(Boolean removeConsent) {
		this.removeConsent = removeConsent;
	}




}
