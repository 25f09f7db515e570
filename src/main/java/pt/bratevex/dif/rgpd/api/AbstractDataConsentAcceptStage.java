/*
 * Base for a stage where a logged-in user accepts or declines one data consent, chosen by the
 * consentID request parameter. The init step loads the consent through RGPDManager and throws
 * RGPDInvalidConsentException when there is none, then fetches this user's existing record for
 * that consent; execute only calls initializeFields. On the "consent" form submit, the pressed
 * action is compared with the "authorize" message text. The manager then records a grant, a revoke
 * or a review, the hooks run, and the user is sent to returnStage, a local returnURL, or
 * "myconsents". The details stored with the user's consent are parsed from JSON once and cached
 * for the typed getters.
 */
package pt.bratevex.dif.rgpd.api;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataConsent;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDInvalidConsentException;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.http.JSONUtils;
import pt.bratevex.utils.common.NumericUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public abstract class AbstractDataConsentAcceptStage {

	/**
	 * Filled lazily by getConsent and shared by init and the submit handler.
	 */
	protected DataConsent consent = null;

	@Parameter
	protected Long consentID;

	@Context
	protected IDIFContext context;

	@InjectParameterErrors
	protected ParameterErrors errors;

	@Parameter
	protected String returnStage;

	@Parameter
	protected String returnURL;

	@InjectMessages
	protected Map<String, String> stageMessages;

	@Parameter(linkToForm = "consent")
	protected String submitAction;

	/**
	 * Cache built once by getDetailsFromConsent; later changes to userDataConsent are not
	 * reflected in it.
	 */
	private HashMap<String, String> details = null;

	/**
	 * Set only in init; stays null when the user has no record for this consent.
	 */
	private UserDataConsent userDataConsent = null;

	/**
	 * Supplies the details stored with a new grant; it is called only when the user accepts.
	 */
	public abstract Map<String, String> buildDetailsForConsentGiven();

	/**
	 * Runs only after a grant or revoke that the manager reports as successful; the review path
	 * for a user with no record does not call it.
	 */
	protected void doAfterSubmitContent(boolean consentGiven) {
	}

	@Execute
	public final void execute() throws RGPDException, DataSetException {
		initializeFields();
	}

	public DataConsent getConsent() throws RGPDException, DataSetException {
		if (consent == null) {
			// A null result is not cached, so each call asks the manager again.
			consent = RGPDManager.getInstance().getDataConsent(getConsentID());
		}
		return consent;
	}

	protected Long getConsentID() {
		return consentID;
	}

	protected Boolean getDetailByIDFromConsentAsBoolean(String detailID, Boolean nullValue) throws RGPDException, DataSetException {
		String value = getDetailsFromConsent().get(detailID);
		// Boolean.valueOf yields true only for "true" in any case, so a stored "yes" reads as
		// false; only a missing key returns nullValue.
		return value == null ? nullValue : Boolean.valueOf(value);
	}

	protected Long getDetailByIDFromConsentAsLong(String detailID) throws RGPDException, DataSetException {
		// A missing key passes null to the converter.
		return NumericUtils.toLong(getDetailsFromConsent().get(detailID));
	}

	protected String getDetailByIDFromConsentAsString(String detailID) throws RGPDException, DataSetException {
		return getDetailsFromConsent().get(detailID);
	}

	protected Map<String, String> getDetailsFromConsent() throws RGPDException, DataSetException {
		if (details == null) {
			HashMap<String, String> temp = new HashMap<String, String>();
			// With no user record or blank details the map stays empty, so every getter sees a
			// missing key.
			if (getUserDataConsent() != null && StringUtils.isNotBlank(getUserDataConsent().getDetails())) {
				for (Map.Entry<String, Object> entry : JSONUtils.jsonToMap(getUserDataConsent().getDetails()).entrySet()) {
					// JSON values are kept as text, e.g. {"x":true} becomes "x" -> "true", which
					// the Boolean getter reads back as true.
					temp.put(entry.getKey(), StringUtils.toStringOrNull(entry.getValue()));
				}
			}
			// The field is assigned only after the map is complete, so a parse failure leaves it
			// null and the next call tries again.
			details = temp;
		}
		return details;
	}

	public UserDataConsent getUserDataConsent() throws RGPDException, DataSetException {
		return userDataConsent;
	}

	@Init
	protected final void init() throws RGPDException, DataSetException {
		// This check must come first, because the user-record lookup below uses the consent's ID.
		if (getConsent() == null) {
			throw new RGPDInvalidConsentException(getConsentID());
		}
		// Requires a session user; the record is looked up by that user's ID and the consent ID.
		userDataConsent = RGPDManager.getInstance().getUserDataConsentByUserID(context.getSession().getUser().getID(), getConsent().getId());
	}

	protected abstract void initializeFields() throws DataSetException, RGPDException;

	protected void saveExternalData() {
	}

	@OnSubmit("consent")
	public void submitConsent() throws RGPDException, DocumentRepositoryException, DataSetException, IOException, ConfigurationException {
		// When parameter validation reported errors, nothing is recorded and no redirect is set.
		if (!errors.hasErrors()) {
			boolean giveConsent = wasConsentGivenInFormSubmit();
			if (giveConsent) {
				//Record external data
				saveExternalData();
				//User gave consent: does the user have already this consent?
				if (RGPDManager.getInstance().hasGivenConsentToUserByUserID(context.getSession().getUser().getID(), getConsent().getId())) {
					// A grant the user already holds is revoked before the new grant is given with
					// details built now.
					RGPDManager.getInstance().revokeConsentByUserID(context.getSession().getUser().getID(), getConsent().getId());
				}
				// saveExternalData has already run, so buildDetailsForConsentGiven can draw on
				// what it stored.
				ActionResult result = RGPDManager.getInstance().giveConsentByUserID(context.getSession().getUser().getID(), getConsent().getId(),
																					null, context.getLanguage(), buildDetailsForConsentGiven());
				if (result.isSuccess()) {
					doAfterSubmitContent(true);
				}
			}
			else {
				//User did not give consent: does the user have a consent for the one stated?
				UserDataConsent currentUserConsent = getUserDataConsent();
				// Uses the record loaded in init, not a fresh query.
				if (currentUserConsent == null) {
					//User did not have an active consent: review it (meaning, mark it as reviewed by user, so consent is not demanded again)
					RGPDManager.getInstance().reviewConsentByUserID(getConsent(), context.getSession().getUser().getID());
				}
				else {
					ActionResult result = RGPDManager.getInstance().revokeConsentByUserID(context.getSession().getUser().getID(), getConsent().getId());
					if (result.isSuccess()) {
						doAfterSubmitContent(false);
					}
				}
			}
			if (StringUtils.isNotBlank(returnStage)) {
				context.redirectTo(returnStage);
			}
			else if (StringUtils.isNotBlank(returnURL) && isLocalURL(returnURL)) {
				// A local URL is handed on as the "redirectToUrl" request parameter rather than
				// through redirectTo.
				context.getRequest().getParameters().put("redirectToUrl", returnURL);
			}
			else {
				context.redirectTo("myconsents");
			}
		}
	}

	/**
	 * Accepts only references with no scheme and no authority: "//host/p" has an authority and
	 * "mailto:x" has a scheme, so both are rejected, as is any string URI cannot parse.
	 */
	private static boolean isLocalURL(String url) {
		try {
			URI uri = new URI(url);
			return uri.getScheme() == null && uri.getRawAuthority() == null;
		}
		catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Any submitted value other than the "authorize" message text, including null, counts as a
	 * refusal.
	 */
	protected boolean wasConsentGivenInFormSubmit() {
		//Verify if the user accepted the terms
		return this.stageMessages.get("authorize").equals(submitAction);
	}
}
