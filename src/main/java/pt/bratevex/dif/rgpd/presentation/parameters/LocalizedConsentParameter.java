/*
 * Adapts a consent input to the parameter framework. Its value is a LocalizedConsent, built only
 * by refreshParameterValue. That method reads three suffixed request fields, loads a proof
 * document through a nested DocumentParameter and stores the result in the request parameters
 * under this parameter's id, before handing over to the superclass refresh. Every numeric, date,
 * boolean and string entry point refuses use, so the object form is the only way to read or set
 * the value.
 */
package pt.bratevex.dif.rgpd.presentation.parameters;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorList;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.dem.objects.parameters.types.AbstractParameter;
import pt.bratevex.dif.dem.objects.parameters.types.DocumentParameter;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.utils.common.StringUtils;

public class LocalizedConsentParameter extends AbstractParameter<LocalizedConsent> {

	/**
	 * Each suffix is appended to the parameter id to form a request key. With id "consent1" the
	 * add flag is read from "consent1_ADD_CONSENT_ID".
	 */
	private static final String ADD_CONSENT_ID_SUFIX    = "_ADD_CONSENT_ID";

	private static final String CONSENT_ID_SUFIX        = "_CONSENT_ID";

	private static final String PROOF_DOCUMENT_ID_SUFIX = "_PROOF_DOCUMENT_ID";

	private static final String REMOVE_CONSENT_ID_SUFIX = "_REMOVE_CONSENT_ID";

	/**
	 * Holds a single entry, the canonical name of LocalizedConsent, the only value class this
	 * parameter accepts.
	 */
	private static final List<String> supportedClasses = new ArrayList<String>() {
        {add(LocalizedConsent.class.getCanonicalName());}
    };

	/**
	 * Get the supported classes
	 * 
	 */
	@Override
	public List<String> getSupportedClasses() {
		return supportedClasses;
	}

	/**
	 * Invalid operation
	 * 
	 * @throws ParameterException
	 *             invalid method invocation
	 * 
	 */
	@Override
	public BigDecimal getValueAsBigDecimal(IDIFContext context) throws ParameterException {

		// Each scalar getter throws the localized "invalidUsage" message, because a consent object
		// has no single scalar form.
		throw new ParameterException(getMessages().getMessages(context.getLanguage()).get("invalidUsage"), this);
	}

	/**
	 * Not supported
	 * 
	 * @throws ParameterException
	 *             not supported method
	 * 
	 */
	@Override
	public boolean getValueAsBoolean(IDIFContext context) throws ParameterException {

		throw new ParameterException(getMessages().getMessages(context.getLanguage()).get("invalidUsage"), this);
	}

	/**
	 * Invalid operation
	 * 
	 * @throws ParameterException
	 *             invalid method invocation
	 * 
	 */
	@Override
	public Date getValueAsDate(IDIFContext context) throws ParameterException {

		throw new ParameterException(getMessages().getMessages(context.getLanguage()).get("invalidUsage"), this);
	}

	/**
	 * Invalid operation
	 * 
	 * @throws ParameterException
	 *             invalid method invocation
	 * 
	 */
	@Override
	public Double getValueAsDouble(IDIFContext context) throws ParameterException {

		throw new ParameterException(getMessages().getMessages(context.getLanguage()).get("invalidUsage"), this);
	}

	/**
	 * Invalid operation
	 * 
	 * @throws ParameterException
	 *             invalid method invocation
	 * 
	 */
	@Override
	public Long getValueAsLong(IDIFContext context) throws ParameterException {

		throw new ParameterException(getMessages().getMessages(context.getLanguage()).get("invalidUsage"), this);
	}

	/**
	 * Not numeric
	 * 
	 * @return false
	 * 
	 */
	@Override
	public boolean isNumeric() {

		return false;
	}

	/**
	 * Is it possible to have a string access to this parameter field
	 * 
	 */
	@Override
	public boolean isStringSetterSupported() {

		// Matches setValueFromString, which always rejects string input.
		return false;
	}

	/**
	 * Reads the consent fields and the proof document from the request into the parameter value
	 * 
	 * @param stageInstance
	 *            the current stage instance
	 * 
	 */
	@Override
	public ParameterErrorList refreshParameterValue(IStageInstance stageInstance) {

		// A null stage instance or context leaves the request untouched and goes straight to the
		// superclass refresh.
		IDIFContext context = (stageInstance == null ? null : stageInstance.getContext());

		boolean allNull = false;

		if (context == null) {
			allNull = true;
		} else {
			// Raw request values may be null when the form did not send the field.
			Object addConsentParameter    = context.getRequest().getParameter(this.getId() + ADD_CONSENT_ID_SUFIX);
			Object removeConsentParameter = context.getRequest().getParameter(this.getId() + REMOVE_CONSENT_ID_SUFIX);
			Object consentIDParameter     = context.getRequest().getParameter(this.getId() + CONSENT_ID_SUFIX);

			DocumentRepositoryEntry proofDocument = null;

			try {
				// The proof document is read through its own DocumentParameter, which shares this
				// parameter's parent type, parent ID, anonymous flag and scope, under the id plus
				// the proof suffix.
				DocumentParameter proofDocumentParameter = new DocumentParameter();
				proofDocumentParameter.initialize(this.getId() + PROOF_DOCUMENT_ID_SUFIX, this.getParentType(), this.getParentID(), false, true, this.isAllowAnonymous(), this.getParameterScope(), null, null, null, null);
				proofDocumentParameter.refreshParameterValue(stageInstance);

				// Inside the else branch the context is non-null, so stageInstance is non-null
				// here too.
				proofDocument = (DocumentRepositoryEntry) proofDocumentParameter.getValue(stageInstance.getContext());
			} catch (Exception e) {
				// No Proof Document
			}

			// Only when all four inputs are missing is no value built, so the request map keeps
			// whatever it held before.
			if ( (addConsentParameter == null) && (removeConsentParameter == null) && (consentIDParameter == null) && (proofDocument == null) ) {
				allNull = true;
			}

			if (!allNull) {
				LocalizedConsent consentData = new LocalizedConsent();
				// Boolean.parseBoolean returns false for null or any text but "true" in any case,
				// so a missing flag becomes false, never null.
				consentData.setAddConsent(Boolean.parseBoolean(StringUtils.toStringOrNull(addConsentParameter)));
				consentData.setRemoveConsent(Boolean.parseBoolean(StringUtils.toStringOrNull(removeConsentParameter)));
				consentData.setConsentId(StringUtils.toStringOrNull(consentIDParameter));
				consentData.setProofDocument(proofDocument);

				// The built object replaces the request parameter under the bare id; the
				// superclass refresh runs after this write.
				context.getRequest().getParameters().put(this.getId(), consentData);
			}
		}

		return super.refreshParameterValue(stageInstance);
	}

	/**
	 * Not supported
	 * 
	 * @return an error list with the invalid usage error
	 * 
	 */
	@Override
	public ParameterErrorList setValueFromString(String value, IStageInstance stageInstance, boolean initializationInProgress) {

		ParameterErrorList list  = new ParameterErrorList(this, value);
		// Reads the language from the stage instance's context, so stageInstance must be non-null
		// here.
		ParameterError     error = new ParameterError(getMessages().getMessages(stageInstance.getContext().getLanguage()).get("invalidUsage"), ParameterErrorType.OTHER);

		// The returned list always holds exactly this one OTHER error, whatever the input string.
		list.addError(error);

		return list;
	}

}
