/*
 * Renders one consent question as an HTML fragment for a JSP tag, picking the status text, icon,
 * detail lines and action links from the current user's newest consent record and newest review
 * record. On the first non-refresh call for a page it also emits a shared grant dialog with an
 * upload form, three AJAX endpoints and global JavaScript trigger functions, then sets a flag in
 * the tag scratch pad so later questions on the same page reuse them. The action links written for
 * each question call those trigger functions by name, so the two halves must stay in step. Two
 * private lookups query the RGPD service and memoize each result per consent ID, null included, in
 * maps held by the instance. The user ID, language messages and services are fixed in the
 * constructor, so cached answers reflect the session as it was then.
 */
package pt.bratevex.dif.rgpd.presentation.taglibs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.managers.impl.model.IRGPDService;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentReview;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataConsent;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.ScriptletScope;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.ActionItemObject;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.ActionItemType;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.AJAXRequestActionDefinition;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.AJAXRequestActionType;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.AJAXRequestDefinition;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.forms.FormOnAJAXSubmitDefinition;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.forms.InputFileDefinition;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.forms.InputHiddenDefinition;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.WindowButtonDefinition;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.WindowDefinition;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.managers.FormManager;
import pt.bratevex.dif.rgpd.api.RGPDManager;
import pt.bratevex.dif.rgpd.api.TranslationData;
import pt.bratevex.dif.rgpd.api.UserConsentStates;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDInvalidConsentException;
import pt.bratevex.dif.rgpd.utils.RGPDUtils;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Holds the per-user lookup caches, so repeated questions for the same consent within one instance
 * query the database only once per record type.
 */
public class WebUIRGPDHTMLGenerator {

	/** Scratch pad key flagging that the shared consent UI was already rendered on the page **/
	private static final String USER_CONSENT_COMMON_UI_PRESENT_ON_PAGE = "userConsentCommonUIPresentOnPage";
	
	/** DIF Context **/
	private IDIFContext context;
	
	/** Document repository **/
	private IDocumentRepositoryManager documentRepository;
	
	/**
	 * Localized RGPD texts for the context language, looked up by key (such as consentActive or
	 * download) when building status lines and links.
	 */
	private Map<String, String> messages;
	
	/** RGPD database beans **/
	private IRGPDService rgpdDB;
	
	/** User DataConsent cache **/
	private Map<Long,UserDataConsent> userDataConsentCache = new HashMap<Long, UserDataConsent>();
	
	/** User DataConsentReview cache **/
	private Map<Long,DataConsentReview> userDataConsentReviewCache = new HashMap<Long, DataConsentReview>();
	
	/**
	 * Null when no user is logged in; the two consent queries then filter on a null user ID.
	 */
	private String userID = null;
	
	/**
	 * Reads the session and language once, so the user ID and messages used by every later call
	 * come from the moment of construction.
	 */
	public WebUIRGPDHTMLGenerator(IDIFContext context) {
		userID = context.getSession().isLogged() ? context.getSession().getUser().getID() : null;
		this.context = context;
		messages = RGPDUtils.getRGPDMessages(context.getLanguage());

		// Gets the RGPD database beans from DIF IoC registry
		rgpdDB = DIFIoCRegistry.getRegistry().getImplementation(IRGPDService.class);
		// Gets the document repository module
		documentRepository  = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);

	}
	
	/**
	 * Generates the HTML of a consent question to be reviewed / answered by the user
	 * 
	 * @param tag The DIFF tag
	 * @param consent The consent record
	 * @param ajaxRefresh If the div holding the question should perform ajax refresh
	 * @param isThisARefreshRequest If this is a refresh request
	 * @param readonly If the generated question is to be displayed as readonly (no operations)
	 * 
	 * @return HTML
	 * 
	 * @throws DataSetException
	 * @throws RGPDInvalidConsentException
	 * @throws RGPDException
	 * @throws InternalFrameworkException
	 * @throws ParameterException
	 * @throws ConfigurationException
	 */
	public String generateUserConsentQuestion(IDIF2TagExecutionContext tag, DataConsent consent, Boolean ajaxRefresh, boolean isThisARefreshRequest, boolean readonly) throws DataSetException, RGPDInvalidConsentException, RGPDException, InternalFrameworkException, ParameterException, ConfigurationException {

		// Gets the translation data of the current consent
		TranslationData translation = RGPDManager.getInstance().getConsentTranslation(consent, context.getLanguage());
		// The consent given by the current user
		UserDataConsent userDataConsent = this.getUserDataConsent (consent);
		// The review of current user
		DataConsentReview dataConsentReview = this.getUserDataConsentReview (consent);
		
		StringBuffer buffer = new StringBuffer();		
		// Boolean.parseBoolean gives false for null or any text other than "true" ignoring case,
		// so an unset scratch pad key means the shared dialog and scripts have not been emitted
		// yet.
		Boolean commonUIPresent = Boolean.parseBoolean(StringUtils.toStringOrNull(tag.getScratchPad().get(USER_CONSENT_COMMON_UI_PRESENT_ON_PAGE)));
		
		// Must create the modal window / form
		if ( ! commonUIPresent && ! isThisARefreshRequest) {
			
			WindowDefinition window = new WindowDefinition();
			// The dialog ID is echoed in the JavaScript names funcgrantConsentDialog and
			// extvar_funcgrantConsentDialog used below, so renaming it means renaming those too.
			window.setId("grantConsentDialog");
			window.setTitle(tag.getTagMessage("grantConsentDialogTitle"));

			// The form name grantConsent is what triggerGrantConsent reads through
			// document.forms.grantConsent and what the grant button refers to.
			FormManager form = new FormManager(tag, "grantConsent");
			form.setLayout("tabular");
			form.setNoActions(true);
			form.setReadonly(false);
			form.setValidationFunction(true);
			form.setSubmitMaskText(tag.getTagMessage("grantingConsent"));
			// The confirmation is carried by the form itself, which is why triggerGrantConsent
			// below opens the dialog without its own confirm box.
			form.setConfirmationMessage(tag.getTagMessage("areYouSureGrantConsent"));
			form.setDialog(window);
			
			// Static field with consent record ID
			InputHiddenDefinition hiddenField = new InputHiddenDefinition(form);
			// Filled in by triggerGrantConsent just before the dialog opens, so one form serves
			// every consent on the page.
			hiddenField.setId("consentID");
			form.addFieldToForm(hiddenField);
			
			// File field on the form to hold the proof document
			InputFileDefinition fileField = new InputFileDefinition(form);
			// Carries the proof document the user uploads when a consent requires one.
			fileField.setId("consentProof");
			form.addFieldToForm(fileField);
			
			// On-SUCCESS function for the form
			FormOnAJAXSubmitDefinition onAJAXSubmit = new FormOnAJAXSubmitDefinition("extvar_funcgrantConsentDialog.close();", "result", true);		
			// After the AJAX submit succeeds, the generated code closes the grant dialog.
			form.setOnAJAXSubmitJSCode(onAJAXSubmit);
			// Form body
			StringBuffer formContent = new StringBuffer();
			// The warning text comes first, followed by the hidden consent ID and the file input,
			// in that order within the form body.
			formContent.append( AbstractDIFTag.getWebUIHTMLGenerator().getFormText(tag, form, tag.getTagMessage("grantConsentBOWarn")+"<br/><br/>", null, false) );
			formContent.append( hiddenField.generateFullHTML(tag, form, false) );
			formContent.append( fileField.generateFullHTML(tag, form, false) );
		
			StringBuffer formBuffer = AbstractDIFTag.getWebUIHTMLGenerator().getForm(tag, form, formContent.toString(), null, true, true, null, null, false);
			
			// A LinkedHashMap keeps insertion order, so the grant button is placed before cancel.
			LinkedHashMap<String, WindowButtonDefinition> buttons = new LinkedHashMap<String, WindowButtonDefinition>();
			// Only the grant button is given the form name grantConsent; cancel gets null.
			buttons.put("grant", new WindowButtonDefinition("grant", tag.getTagMessage("authorize"), "grantConsent"));
			buttons.put("cancel", new WindowButtonDefinition("cancel", tag.getTagMessage("cancel"), null));
			window.setButtons(buttons, context);
		
			// The dialog markup goes into the buffer ahead of the question's own container, so it
			// is emitted once on the page with the first question.
			buffer.append( AbstractDIFTag.getWebUIHTMLGenerator().getWindow(tag, window, formBuffer.toString(), null, null) );
		
			// Init the set of AJAX action endpoints
			AJAXRequestDefinition grantNoUploadAJAXRequest = new AJAXRequestDefinition(tag, "grantconsentnoupload", "myconsents:grantconsentnoupload");
			AJAXRequestDefinition revokeAJAXRequest = new AJAXRequestDefinition(tag, "revokeconsent", "myconsents:revokeconsent");
			AJAXRequestDefinition dontGrantAJAXRequest = new AJAXRequestDefinition(tag, "dontgrantconsent", "myconsents:dontgrantconsent");
			
			// One success action is shared by all three requests; its script body is only a
			// comment, yet an action has to exist for the request to be produced.
			AJAXRequestActionDefinition ajaxRequestAction = new AJAXRequestActionDefinition(
					revokeAJAXRequest, 
					"Success", 
					AJAXRequestActionType.JAVA_SCRIPT_CONTENT, 
					"// Nothing to do but must exist to trigger an AJAX request", 
					null,
					null
			);
			
			grantNoUploadAJAXRequest.setSuccessAction(ajaxRequestAction);
			revokeAJAXRequest.setSuccessAction(ajaxRequestAction);
			// Each getAJAXRequest result is added to the tag contributions, which is how the
			// client-side request functions reach the page.
			tag.getContributions().addContributions( tag.getWebUIJavascriptAPI().getAPIImpl().getAJAXRequest(tag, grantNoUploadAJAXRequest) );
			tag.getContributions().addContributions( tag.getWebUIJavascriptAPI().getAPIImpl().getAJAXRequest(tag, revokeAJAXRequest) );
			
			dontGrantAJAXRequest.setSuccessAction(ajaxRequestAction);
			tag.getContributions().addContributions( tag.getWebUIJavascriptAPI().getAPIImpl().getAJAXRequest(tag, dontGrantAJAXRequest) );
			
			// The functions are assigned without var, making them globals that the per-question
			// action links can call. Each message is put inside a single-quoted JavaScript string,
			// so its quotes are escaped: "don't" becomes "don\'t".
			StringBuffer jsBuffer = new StringBuffer();
			jsBuffer.append("triggerRevokeConsent = function(consentID,mandatory) {\n");
			jsBuffer.append("    Ext.MessageBox.confirm(\n");
			jsBuffer.append("            '"+tag.getTagMessage("revokeConsent").replace("'", "\\'")+"',\n");
			// The mandatory argument passed by the action link picks the stronger warning text for
			// mandatory consents.
			jsBuffer.append("            mandatory?'"+tag.getTagMessage("areYouSureRevokeMandatory").replace("'", "\\'")+"':'"+tag.getTagMessage("areYouSureRevoke").replace("'", "\\'")+"',\n");
			jsBuffer.append("            function(btn) {\n");
			jsBuffer.append("                if (btn == 'yes') {\n");
			jsBuffer.append("                    revokeconsentfunc({consentID: consentID});\n");
			jsBuffer.append("                }\n");
			jsBuffer.append("            });\n");
			jsBuffer.append("}\n");
			jsBuffer.append("triggerDontGrantConsent = function(consentID,mandatory) {\n");
			jsBuffer.append("    Ext.MessageBox.confirm(\n");
			jsBuffer.append("            '"+tag.getTagMessage("dontGrantConsent").replace("'", "\\'")+"',\n");
			jsBuffer.append("            mandatory?'"+tag.getTagMessage("areYouSureDontGrantMandatory").replace("'", "\\'")+"':'"+tag.getTagMessage("areYouSureDontGrant").replace("'", "\\'")+"',\n");
			jsBuffer.append("            function(btn) {\n");
			jsBuffer.append("                if (btn == 'yes') {\n");
			jsBuffer.append("                    dontgrantconsentfunc({consentID: consentID});\n");
			jsBuffer.append("                }\n");
			jsBuffer.append("            });\n");
			jsBuffer.append("}\n");
			// Used when no proof file is needed: after a yes in the confirm box it posts only the
			// consent ID through the AJAX endpoint.
			jsBuffer.append("triggerGrantConsentNoUpload = function(consentID) {\n");
			jsBuffer.append("    Ext.MessageBox.confirm(\n");
			jsBuffer.append("            '"+tag.getTagMessage("grantConsent").replace("'", "\\'")+"',\n");
			jsBuffer.append("            '"+tag.getTagMessage("areYouSureGrantConsent").replace("'", "\\'")+"',\n");
			jsBuffer.append("            function(btn) {\n");
			jsBuffer.append("                if (btn == 'yes') {\n");
			jsBuffer.append("                    grantconsentnouploadfunc({consentID: consentID});\n");
			jsBuffer.append("                }\n");
			jsBuffer.append("            });\n");
			jsBuffer.append("}\n");
			// Used when proof must be uploaded: it stores the consent ID in the hidden field and
			// opens the dialog, whose form asks for confirmation on submit.
			jsBuffer.append("triggerGrantConsent = function(consentID) {\n");
			jsBuffer.append("    var form = document.forms.grantConsent;\n");
			jsBuffer.append("    form.consentID.value = consentID;\n");
			jsBuffer.append("    funcgrantConsentDialog();\n");
			jsBuffer.append("}\n");
			// Runs on page load under the unique ID consentGrantAndRevokeFunctions.
			tag.getContributions().addContribution(new JavaScriptDocumentContribution(ScriptletScope.ON_LOAD, jsBuffer.toString()).setUniqueID("consentGrantAndRevokeFunctions"));
			
			// Set only after all shared parts are registered; later calls on this page skip the
			// whole block.
			tag.getScratchPad().put(USER_CONSENT_COMMON_UI_PRESENT_ON_PAGE, new Boolean(true));
		}

		// These remain null when no branch below sets them, and each null value suppresses its
		// matching piece of output further down.
		String consentStateDesc = null;
		String consentStateDetails = null;
		String consentStateIcon = null;
		
		// An actual consent record takes priority over a review record when choosing the status.
		if (userDataConsent != null) {
			if (UserConsentStates.isPending(userDataConsent)) {
				consentStateDesc = messages.get("consentPending");
				consentStateIcon = "popup_warning.png";
			}
			else if (UserConsentStates.isActive(userDataConsent)) {
				consentStateDesc = messages.get("consentActive");
				consentStateIcon = "positive.png";
			}
			else if ("R".equals(userDataConsent.getState())) {
				consentStateDesc = messages.get("consentRevoked");
				consentStateIcon = "negative.png";
			}

			// The given date is always shown. Confirmed and revoked dates, and a proof link, are
			// appended only when present.
			consentStateDetails = messages.get("dateGiven")+": "+DateUtils.simpleDateTimeToString( userDataConsent.getDateGiven() );

			if (userDataConsent.getDateConfirmed() != null) {
				consentStateDetails += "  <i><span class=\"gray\">("+messages.get("dateConfirmed")+": "+DateUtils.simpleDateTimeToString( userDataConsent.getDateConfirmed() )+")</span></i>";
			}

			if (userDataConsent.getDateRevoked() != null) {
				consentStateDetails += "<br/>"+messages.get("dateRevoked")+": "+DateUtils.simpleDateTimeToString( userDataConsent.getDateRevoked() );
			}

			if (userDataConsent.getProofDocumentId() != null) {
				// The document must be authorized for this session before the link is written, or
				// the download through the listener would not be allowed.
				documentRepository.authorizeDocumentForCurrentSession(this.context.getSession(), userDataConsent.getProofDocumentId());
				// The link has the form listener?docID=<id>, for example docID=42 when the proof
				// document ID is 42.
				String url = new StringBuilder().append(AbstractDIFTag.getHttpControllerConfig().getListenerDocName()).append("?").append("docID").append("=").append(userDataConsent.getProofDocumentId()).toString();
				consentStateDetails += "<br/>"+messages.get("documentProof")+": <a href=\"" + url + "\">" + messages.get("download") + "</a>";
			}
		}
		// Consent has review data...
		else if (dataConsentReview != null) {
			// A review with no consent record means the user looked at the consent without
			// granting it, so it is shown with the negative icon and the last review date.
			consentStateDesc    = messages.get("consentLastReviewedOn") + " " + DateUtils.simpleDateTimeToString( dataConsentReview.getLastReviewDate() );
			consentStateIcon = "negative.png";
		}
		// Consent not reviewed by current user 
		else {
			consentStateDesc = messages.get("consentNotReviewed");
			consentStateIcon = "popup_question.png";
		}
		
		// The container div is opened and closed (at the end) under the same condition. A refresh
		// returns only the inner content, so the two must stay paired.
		if ( ! isThisARefreshRequest) {
			// The ID carries the consent ID, for example userConsentReviewContainerDiv7 for
			// consent 7, so each question's container on the page is distinct.
			buffer.append("<div id=\"userConsentReviewContainerDiv"+consent.getId()+"\">");
		}

		// The image id is the info tip target at the end. With no icon there is no element for
		// the tip to attach to.
		if (StringUtils.isNotBlank(consentStateIcon)) {
			// The image ID consentImgID plus the consent ID is the target of the info tip added at
			// the end, and its alt text repeats the status description.
			buffer.append("<img id=\"consentImgID"+consent.getId().toString()+"\" align=\"left\" width=\"46\" src=\"img/" + consentStateIcon + "\" alt=\""+consentStateDesc+"\" class=\"marginright10\"/>");
		}
		
		buffer.append("<div class=\"userConsentReview\">");
		// Empty anchor giving each question a link target named after its consent ID.
		buffer.append("<a href=\"#consent"+consent.getId().toString()+"Anchor\"></a>");
		buffer.append("  <h3>" + translation.getTitle() + "</h3>");
		
		if (StringUtils.isNotBlank(translation.getDescription())) {
			// The only-so-big wrapper is what the show-more contribution added at the end works on
			// for long descriptions.
			buffer.append("  <div class=\"only-so-big\">");
			buffer.append("    <p>"+translation.getDescription()+"</p>");
			buffer.append("  </div>");
		}

		if (consent.getTemplateDocumentId() != null) {
			// The consent template document is authorized the same way as the proof document
			// before its download link is written.
			documentRepository.authorizeDocumentForCurrentSession(this.context.getSession(), consent.getTemplateDocumentId());
			String url = new StringBuilder().append(AbstractDIFTag.getHttpControllerConfig().getListenerDocName()).append("?").append("docID").append("=").append(consent.getTemplateDocumentId()).toString();
			buffer.append("<div>"+messages.get("templateProof")+": <a href=\"" + url + "\">" + messages.get("download") + "</a></div>");
		}

		if (StringUtils.isNotBlank(consentStateDesc)) {
			buffer.append("  <p><b>"+consentStateDesc+"</b></p>");
		}
		
		if (StringUtils.isNotBlank(consentStateDetails)) {
			buffer.append("  <p>"+consentStateDetails+"</p>");
		}
		
		// Is the consent mandatory and was it denied, or reviewed without being granted?
		if ( consent.isIsMandatory() ) {
			// Counts as denied when a record exists in any state other than "A", or when there is
			// no record but a review exists. For example, a mandatory consent the user revoked
			// ("R") shows the warning.
			boolean hasDenied = (userDataConsent != null && ! "A".equals(userDataConsent.getState()));
			hasDenied = hasDenied || (userDataConsent == null && dataConsentReview != null);
			
			if ( hasDenied ) {
				buffer.append("<br/><div class=\"warnArea\">"+messages.get("areYouSureDontGrantMandatory")+"</div>");
			}
		}
		
		if ( ! readonly) {
			List<ActionItemObject> actions = new ArrayList<ActionItemObject>();
			// If stage is defined, a revision form must be displayed instead of the grant/revoke dialog
			if (StringUtils.isNotBlank(consent.getStageId())) {
				ActionItemObject action = new ActionItemObject(tag, ActionItemType.EDIT.name(), "reviewLink"+consent.getId().toString(), messages.get("reviewConsentWithStage"), messages.get("reviewConsentWithStage"));
				action.setUrl("page?stage="+consent.getStageId()+"&consentID="+consent.getId().toString());
				actions.add(action);		
			}
			// Is there an active consent for this user? If not, then the inverse operation is grant (with OR without upload attachment)
			else if (userDataConsent != null && UserConsentStates.isActive( userDataConsent )) {
				ActionItemObject action = new ActionItemObject(tag, ActionItemType.NO.name(), "revokeLink"+consent.getId().toString(), messages.get("revokeConsent"), messages.get("revokeConsent"));
				action.setJavascript("triggerRevokeConsent('"+consent.getId().toString()+"',"+(consent.isIsMandatory()?"true":"false")+");");
				actions.add(action);
			}
			else {
				ActionItemObject action = new ActionItemObject(tag, ActionItemType.YES.name(), "grantLink"+consent.getId().toString(), messages.get("grantConsent"),messages.get("grantConsent"));
				// Proof-required consents open the upload dialog; others only confirm and call the
				// AJAX endpoint.
				if (consent.isIsMustUploadProof()) {
					action.setJavascript("triggerGrantConsent('"+consent.getId().toString()+"');");
				}
				else {
					action.setJavascript("triggerGrantConsentNoUpload('"+consent.getId().toString()+"');");
				}
				actions.add(action);	
				
				// If there's no record of either a DataConsentReview for current user or the 
				// UserDataConsent record, then we must also allow the operation of denying the grant
				if (userDataConsent == null && dataConsentReview == null) {
					action = new ActionItemObject(tag, ActionItemType.NO.name(), "dontGrantLink"+consent.getId().toString(), messages.get("dontGrantConsent"),messages.get("dontGrantConsent"));
					action.setJavascript("triggerDontGrantConsent('"+consent.getId().toString()+"',"+(consent.isIsMandatory()?"true":"false")+");");
					actions.add(action);
				}
			}
			
			if ( ! actions.isEmpty()) {
				buffer.append( AbstractDIFTag.getWebUIHTMLGenerator().getActions(tag, "padding10", "left", false, false, actions));
			}
		}
		
		// Closes the userConsentReview div, which is emitted on refresh requests as well.
		buffer.append("</div>");
		
		if ( ! isThisARefreshRequest ) {
			buffer.append("</div>");		
		}
		
		// Added on every call, refresh included. The info tip shows the status description when
		// the user hovers the status image.
		tag.getContributions().addContributions( tag.getWebUIJavascriptAPI().getAPIImpl().getShowMoreFeature(tag) );
		tag.getContributions().addContributions( tag.getWebUIJavascriptAPI().getAPIImpl().getInfoTip(tag, "consentImgID"+consent.getId().toString(), consentStateDesc, "bottom", false) );
		
		return buffer.toString();
	}
	
	/**
	 * Gets the UserDataConsent for the give Consent and logged in User
	 * @param consent
	 * @return the most recent UserDataConsent, or null if none exists
	 * @throws DataSetException
	 */
	private UserDataConsent getUserDataConsent(DataConsent consent) throws DataSetException {
		UserDataConsent userDataConsent = null;

		// containsKey is used instead of a null check, so a consent with no record is cached as
		// null and not queried again.
		if ( ! userDataConsentCache.containsKey(consent.getId())) {
			// Filters by consent ID and current user and sorts by id descending, so singleValue is
			// taken to be the newest record, as the method doc states.
			userDataConsent = rgpdDB.getUserDataConsentDataSet().query()
									.equals(UserDataConsent.FK().dataConsent().ID(), consent.getId().toString())
									.equals(UserDataConsent.FK().dataConsentUser().USERID(), userID)
									.sortBy("id", SortMode.DESCENDING)
									.singleValue();
			userDataConsentCache.put(consent.getId(), userDataConsent);
		}
		else  {
			userDataConsent = userDataConsentCache.get(consent.getId());
		}
		return userDataConsent;
	}

	/**
	 * Gets the UserDataConsentReview for the give Consent and logged in User
	 * @param consent
	 * @return the most recent DataConsentReview, or null if none exists
	 * @throws DataSetException
	 */
	private DataConsentReview getUserDataConsentReview(DataConsent consent) throws DataSetException {
		DataConsentReview userDataConsentReview = null;
		
		// Same memoizing pattern as the consent lookup, kept in a separate map so a cached null in
		// one does not hide the other.
		if ( ! userDataConsentReviewCache.containsKey(consent.getId())) {
			userDataConsentReview = rgpdDB.getDataConsentReviewDataSet().query()
										.equals(DataConsentReview.FK().dataConsent().ID(), consent.getId().toString())
										.equals(DataConsentReview.FK().dataConsentUser().USERID(), userID)
										.sortBy("id", SortMode.DESCENDING)
										.singleValue();
			userDataConsentReviewCache.put(consent.getId(), userDataConsentReview);
		}
		else {
			userDataConsentReview = userDataConsentReviewCache.get(consent.getId());
		}

		return userDataConsentReview;
	}
	
}
