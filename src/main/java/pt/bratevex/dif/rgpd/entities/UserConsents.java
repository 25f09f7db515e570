/*
 * Backs the administrators' page for one user's RGPD consents and rights requests. Each entry
 * point that needs the user's record goes through getDataConsentUser, which loads it by
 * userConsentID or, failing that, gets or creates it from userID and caches it on the object.
 * execute fills the page header with the user, a not-found message or the business label. Two AJAX
 * grids list the configuration's consents with this user's state and the user's data requests. A
 * grid PUT refreshes or revokes one consent, and the grantConsent submit records a consent with a
 * required proof document.
 */
package pt.bratevex.dif.rgpd.entities;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.IRGPDService;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentUser;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataConsent;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataRequest;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ConstantValue;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ToDate;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.UserNameCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.JSONResponse;
import pt.bratevex.dif.rgpd.api.ActionResult;
import pt.bratevex.dif.rgpd.api.RGPDConfiguration;
import pt.bratevex.dif.rgpd.api.RGPDManager;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.dif.rgpd.entities.calcfields.UserConsentForConsentCalcField;
import pt.bratevex.dif.rgpd.entities.calcfields.UserDataRequestStateCalcField;
import pt.bratevex.dif.rgpd.entities.calcfields.UserDataRequestTypeCalcField;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.identity.IdentityManagerCache;
import pt.bratevex.dif.utils.identity.UserBean;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.utils.common.StringUtils;

@StageDefinition(id = "userconsents", name = "User consents", service="rgpdservice")
@View(target = "rgpd/userConsents.jsp")
public class UserConsents {

	@Context
	protected IDIFContext         context;
	
	/**
	 * Record ID of the consent user; when it is absent, getDataConsentUser fills it in after a
	 * lookup by userID.
	 */
	@Parameter
	protected Long userConsentID;

	/**
	 * Proof document for a new consent; it is required and bound only to the grantConsent form, so
	 * its errors reach submitGrantConsent through errors.
	 */
	@Parameter(linkToForm="grantConsent", constraints="required")
	protected DocumentRepositoryEntry consentProof;

	@Inject
	protected IRGPDService rgpd;

	@InjectParameterErrors
	protected ParameterErrors errors;

	/**
	 * ID of the consent to grant, sent with the grantConsent form.
	 */
	@Parameter
	protected Long consentID;

	/**
	 * Identity user ID, used only when userConsentID is not given.
	 */
	@Parameter
	protected String userID;

	/**
	 * Message texts keyed by name; execute reads userDoesNotExist and userDoesNotExistText.
	 */
	@InjectMessages
	protected Map<String, String> stageMessages;

	/**
	 * Cache for getDataConsentUser; it stays null while neither ID is given or the lookup finds
	 * nothing.
	 */
	private DataConsentUser dataConsentUser = null;

	@Execute
	public void execute() throws IdentityManagerException, DataSetException, RGPDException {

		// Resolved first because a lookup by userID sets userConsentID, which the next check
		// needs: with only userID given, the record is fetched or created and its ID copied over.
		this.getDataConsentUser();
		if (userConsentID != null) {

			UserBean user = null;
			// A missing record, a blank user ID and a user missing from the identity cache all lead
			// to the "user does not exist" result with user set to null.
			if (this.getDataConsentUser() != null && StringUtils.isNotBlank(this.getDataConsentUser().getUserId())) {
				user = IdentityManagerCache
						.getUsersCache(false).get(this.getDataConsentUser().getUserId());
			}
			if (user == null) {
				Map<String, String> params = new HashMap<String, String>();
				// Template parameter for the error text; with no record at all the placeholder
				// gets null.
				params.put("userID", this.getDataConsentUser() == null ? null : this.getDataConsentUser().getUserId());
				context.addStageResult("user", null);
				context.addStageResult("message", stageMessages.get("userDoesNotExist"));
				context.addStageResult("messageText", TemplateUtils.parseTemplateLine(
						stageMessages.get("userDoesNotExistText"), params));
			} else {
				context.addStageResult("user", user.getUser());
			}
			if(this.getDataConsentUser() != null && StringUtils.isNotBlank(this.getDataConsentUser().getBusinessId())) {
				// The label is built as "[" plus the ID looked up from the user ID plus "] " plus
				// the name looked up from the business ID, e.g. "[B7] " followed by the business
				// name, and it is only set when the record has a business ID.
				context.addStageResult("businessInfo", "[" + RGPDManager.getInstance().getAppSpecificBusinessIDForUserID(this.getDataConsentUser().getUserId()) + 
						"] " + RGPDManager.getInstance().getAppSpecificBusinessNameForBusinessUserID(this.getDataConsentUser().getBusinessId()));
			}
		}
	}

	/**
	 * Lazily resolves the record once per object, with userConsentID taking precedence over
	 * userID; a non-blank userID goes through getOrCreateDataConsentUser with the business ID
	 * derived from that user. Returns null when neither ID is given or nothing is found, and looks
	 * again on the next call while the cache is null.
	 */
	public DataConsentUser getDataConsentUser() throws DataSetException, RGPDException {

		if (dataConsentUser == null) {
			if(userConsentID != null) {
				dataConsentUser = this.rgpd.getDataConsentUserDataSet().get(StringUtils.toStringOrNull(userConsentID));
			} else if (StringUtils.isNotBlank(userID)) {
				dataConsentUser = RGPDManager.getInstance().getOrCreateDataConsentUser(userID, 
						RGPDManager.getInstance().getAppSpecificBusinessIDForUserID(userID));
				if(dataConsentUser != null) {
					// Copying the ID back lets getUserConsents, which gates on userConsentID,
					// serve callers that only sent userID.
					userConsentID = dataConsentUser.getId();
				}
			}
		}
		return dataConsentUser;
	}

	@OnAJAX(value="userconsents")
	public IJSONResponse getUserConsents() throws DataSetException, RGPDException {

		// With no record ID there is no grid, and the handler answers null.
		if(userConsentID == null) {
			return null;
		}
		// The grid covers the consent data set and exposes title and isEnabled, and the filter
		// below narrows it to the current configuration.
		JSONResponseDataSetGrid<DataConsent> response = new JSONResponseDataSetGrid<>(this.rgpd.getDataConsentDataSet(), "title", "isEnabled");
		response.setHandleRESTActions(true, false, true, false, null);
		// A single calc field instance, bound to this user's record, fills both the state and
		// actions columns.
		UserConsentForConsentCalcField userConsentCalc = new UserConsentForConsentCalcField(this.getDataConsentUser(), context);
		response.addCalculatedField("state", userConsentCalc);
		response.addCalculatedField("actions", userConsentCalc);
		// The action column is always empty in listings; PUT bodies carry their own action value,
		// read below.
		response.addCalculatedField("action", new ConstantValue(""));
		response.addFilter(new Filter("configId", FilterType.EQUALS, RGPDConfiguration.getInstance().getConfigurationID()));

		// A PUT body holds the row id and an action: refresh re-reads the row, revoke revokes this
		// user's consent, and any other action is answered as failed with the row's current data.
		if(context.getRequest().getRestAction() == RESTAction.PUT) {
			Map<String, String> params = response.getBeanAttributesFromJSONRequestBody(context);
			String action = params.get("action");
			String consentID = params.get("id");
			// Loaded before branching but used only by revoke; if no consent matches,
			// consent.getId() throws inside the try and the revoke is answered as failed.
			DataConsent consent = this.rgpd.getDataConsentDataSet().get(consentID);
			if ("refresh".equals(action)) {
				// Little trick to refresh the info
				response.setActionResponse(response.getRESTfulExecutor().get(consentID));
			}
			else if("revoke".equals(action)) {

				try {
					UserDataConsent userDataConsent = RGPDManager.getInstance().getUserDataConsent(this.getDataConsentUser(), consent.getId());
					ActionResult result = RGPDManager.getInstance().revokeConsent(userDataConsent);
					// In both cases the response carries the row re-read after the attempt, and a
					// failure adds the manager's message in the request language.
					if (result.isSuccess()) {
						response.setActionResponse(response.getRESTfulExecutor().get(consentID));
					} else {
						String message = result.getUserFriendlyMessage(context.getLanguage());
						response.setActionResponse(new RESTfullResponse(message, false, response.getRESTfulExecutor().get(consentID).getData()));
					}
				} catch (Exception e) {
					// Any exception, lookup errors included, becomes a failed response with no
					// message and the row's current data.
					response.setActionResponse(new RESTfullResponse(false, response.getRESTfulExecutor().get(consentID).getData()));
				}
			} else {
				response.setActionResponse(new RESTfullResponse(false, response.getRESTfulExecutor().get(consentID).getData()));
			}
		}
		return response;
	}

	@OnAJAX(value="userrequests")
	public IJSONResponse getUserDataRequests() throws RGPDException, DataSetException {

		// Tests the cached field rather than calling the getter, so this returns null unless the
		// record was already loaded on this object, for example by execute.
		if(dataConsentUser == null) {
			return null;
		}

		// The requests grid is filtered to the current configuration and to this consent user's
		// record ID, and dates and handler user IDs are shown through calculated fields.
		JSONResponseDataSetGrid<UserDataRequest> response = new JSONResponseDataSetGrid<>(this.rgpd.getUserDataRequestDataSet());
		response.addCalculatedField("typeCalc", new UserDataRequestTypeCalcField(context.getLanguage()));
		response.addCalculatedField("requestDate", new ToDate("requestDate", true));
		response.addCalculatedField("closeDate", new ToDate("closeDate", true));
		response.addCalculatedField("handlerUserId", new UserNameCalcField("handlerUserId"));
		response.addCalculatedField("stateCalc", new UserDataRequestStateCalcField(context.getLanguage()));
		response.addFilter(new Filter("configId", FilterType.EQUALS, RGPDConfiguration.getInstance().getConfigurationID()));
		response.addFilter(new Filter(UserDataRequest.FK().dataConsentUser().ID(), FilterType.EQUALS,
				this.getDataConsentUser().getId().toString()));

		return response;
	}


	@OnAJAXSubmit("grantConsent")
	protected JSONResponse submitGrantConsent() throws Exception {
		// Parameter errors, such as a missing consentProof, end the submit with a plain failure.
		if (errors.hasErrors()) {
			return new JSONResponse(false);
		} else {
			DataConsent consent = this.rgpd.getDataConsentDataSet()
					.get(consentID.toString());
			// Grants the consent to the resolved user, with the uploaded proof and the request
			// language.
			ActionResult result = RGPDManager
					.getInstance().giveConsent(this.getDataConsentUser(), consent, consentProof, 
							context.getLanguage(), null);

			if (result.isSuccess()) {
				return new JSONResponse(true);
			} else {
				// An RGPDException becomes a failed response with its user-friendly text, any
				// other exception is rethrown, and a failure without an exception becomes a
				// BusinessException carrying the result message.
				if (result.getException() != null) {
					if (result.getException() instanceof RGPDException) {
						RGPDException rgpdException = (RGPDException) result.getException();
						return new JSONResponse(false, rgpdException.getUserFriendlyMessage(context.getLanguage()));
					} else {
						throw result.getException();
					}
				} else {
					throw new BusinessException(result.getMessage());
				}
			}
		}
	}

}
