/*
 * Defines a form input whose type is CUSTOM and which adds no HTML of its own before or after its
 * content. Beyond the framework base it carries only a consent ID, set by the tag that creates it.
 */
package pt.bratevex.dif.rgpd.presentation.taglibs;

import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IFormComponent;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.forms.AbstractInputDefinition;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.forms.IFormDefinition;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.forms.InputType;

public class ConsentFieldDefinition extends AbstractInputDefinition {

	/**
	 * Set by LocalizedConsentFieldTag when it creates or clones the definition.
	 */
	private String consentID;

	public ConsentFieldDefinition(IFormDefinition formDefinition) {
		super(formDefinition);
	}

	@Override
	public String generateSpecificHTMLAfterContent(IDIF2TagExecutionContext parentTag, IFormComponent form, boolean insideFormText) throws ParameterException {
		// Returning null here and in the before-content method adds no extra HTML around the
		// input.
		return null;
	}

	@Override
	public String generateSpecificHTMLBeforeContent(IDIF2TagExecutionContext parentTag, IFormComponent form, boolean insideFormText) {
		return null;
	}

	/**
	 * @return the consentID
	 */
	public String getConsentID() {
		return consentID;
	}

	@Override
	public InputType getInputType() {
		return InputType.CUSTOM;
	}

	/**
	 * @param consentID
	 *            the consentID to set
	 */
	public void setConsentID(String consentID) {
		this.consentID = consentID;
	}

}
