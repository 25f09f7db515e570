/*
 * Creates and clones ConsentFieldDefinition objects for a form input, copying its own consent ID
 * into each one. Clean-up clears that ID, so a reused tag needs it set again.
 */
package pt.bratevex.dif.rgpd.presentation.taglibs;

import pt.bratevex.dif.presentation.views.jsp.taglibs.form.AbstractFormInput;

public class LocalizedConsentFieldTag extends AbstractFormInput<ConsentFieldDefinition> {

	private static final long serialVersionUID = -8006336194583154269L;

	private String consentID;

	public LocalizedConsentFieldTag(String consentID) {
		this.consentID = consentID;
	}

	@Override
	protected void customCleanUp() {
		// Clones made after this carry a null consent ID until a new one is set.
		consentID = null;
	}

	@Override
	protected Object customClone(Object instance) {
		// Sets the ID on the instance it is given and returns that same object.
		ConsentFieldDefinition consentField = (ConsentFieldDefinition) instance;
		consentField.setConsentID(consentID);

		return consentField;
	}

	@Override
	protected ConsentFieldDefinition generateInputDefinition() {
		// The definition is tied to the enclosing form definition before the ID is copied in.
		ConsentFieldDefinition definition = new ConsentFieldDefinition(getFormDefinition());

		definition.setConsentID(consentID);

		return definition;
	}

	/**
	 * @return the consentID
	 */
	public String getConsentID() {
		return consentID;
	}

	/**
	 * @param consentID
	 *            the consentID to set
	 */
	public void setConsentID(String consentID) {
		this.consentID = consentID;
	}

}
