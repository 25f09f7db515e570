/*
 * Serves the AJAX grids, combo boxes and the form submission behind the RGPD rights-request
 * stages. These cover a requester's data requests, the comment thread of one request, a user
 * picker, and changing a request's state. Concrete stages supply getIsAdminMode. When it returns
 * false, the request and comment grids and both write paths are limited to requests whose consent
 * user is the session user. In admin mode the grids list every request of the current RGPD
 * configuration. Filters, ids and form values arrive as injected parameter fields, and each
 * handler reads them per call. A state change always writes a comment, and it may store a new
 * response document or delete an older one after the request row is updated.
 */
package pt.bratevex.dif.rgpd.utils;

import com.google.inject.Inject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.managers.impl.model.IRGPDService;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataRequest;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataRequestComment;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ConstantValue;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Decode;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.UserNameCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.JSONResponse;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.dif.rgpd.api.RGPDConfiguration;
import pt.bratevex.dif.rgpd.api.UserDataRequestStates;
import pt.bratevex.dif.rgpd.api.UserDataRequestTypes;
import pt.bratevex.dif.rgpd.entities.calcfields.UserDataRequestActionsCalc;
import pt.bratevex.dif.rgpd.entities.calcfields.UserRequestStateCalcField;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.identity.IdentityManagerCache;
import pt.bratevex.dif.utils.identity.UserBean;
import pt.bratevex.log.LogLevel;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;

public abstract class AbstractRGPDRightsRequest {
	
	/**
	 * Sentinel meaning "all" or "no selection": it is the first option of getStates and getTypes,
	 * and a filter holding it (or null) adds no condition in getUserRequests.
	 */
	private static String EMPTY_ID = "-1";
	
	@Parameter(defaultValue = "false")
	public Boolean adminMode;
	
	@Context
	protected IDIFContext                                        context;
	
	@InjectParameterErrors
	protected ParameterErrors                                    errors;
	
	@Parameter
	protected String filterRequestType;
	
	@Parameter
	protected String filterState;

	@Parameter
	protected String														filterUserID;

	@Parameter(constraints = "required", linkToForm = "requestCommentForm")
	protected String														newCommentBody;
	
	/**
	 * Resolved lazily by getDocumentRepository and reused afterwards; read it only through that
	 * method.
	 */
	private IDocumentRepositoryManager											  documentRepository;
	
	@Inject
	protected IRGPDService                                                        rgpd;
	
	@InjectMessages
	protected Map<String, String>                         	  					  stageMessages;
	
	@Parameter(linkToForm = "changeRequestStateForm")
	protected String					                                          userDataRequestCommentBody;
	
	/**
	 * Id of the data request whose comments the comment grid lists; when null the grid is pinned
	 * to a placeholder id.
	 */
	@Parameter
	protected String																userDataRequestCommentID;

	@Parameter(constraints = "required", linkToForm = "changeRequestStateForm")
	protected String                                                              userDataRequestID;

	@Parameter(linkToForm = "changeRequestStateForm")
	protected DocumentRepositoryEntry  			                                  userDataRequestResponseDocument;

	@Parameter(constraints = "required", linkToForm = "changeRequestStateForm")
	protected String                          		                              userDataRequestState;
	
	@Parameter
	protected String																userFilterText;
	
	/**
	 * Obtains the document repository manager  
	 * 
	 * @return
	 */
	protected IDocumentRepositoryManager getDocumentRepository() {
			
		// First call fetches the implementation from the IoC registry; later calls return the same
		// instance.
		if (documentRepository == null) 
			documentRepository = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
		
		return documentRepository;
	}
	
	/**
	 * Obtains the current stage admin mode
	 * 
	 * @return
	 */
	public abstract boolean getIsAdminMode();

	/**
	 * Comment grid for one data request, restricted to the current RGPD configuration; POST
	 * requests add a comment to that request.
	 */
	@OnAJAX("requestComments")
	public IJSONResponse getRequestComments() throws IdentityManagerException, DataSetException {

		JSONResponseDataSetGrid<UserDataRequestComment>			  response     = new JSONResponseDataSetGrid<UserDataRequestComment>(rgpd.getUserDataRequestCommentDataSet(), new String[]{"id", "userId", "commentDate", "commentBody"});			
		
		response.addFilter(new Filter(UserDataRequestComment.FK().userDataRequest().CONFIGID(), FilterType.EQUALS, RGPDConfiguration.getInstance().getConfigurationID()));
		
		// Mandatory descending sort on commentDate puts the newest comment first.
		response.addMandatorySort(new Sort(SortMode.DESCENDING, "commentDate"));
		
		response.addCalculatedField("userNameCalc", new UserNameCalcField("userId"));
		
		response.addCalculatedField("commentBodyCalc", new AbstractCalcField() {

			@Override
			public String getOrderByField() {

				return "commentBody";
			}

			@Override
			public String getValue(Object record, String calcFieldID) {
	
				UserDataRequestComment comment = (UserDataRequestComment) record;
				String result = "";
				
				// Comments written by someone other than the session user are rendered
				// right-aligned, the session user's own on the left, giving a chat-like thread.
				if (!context.getSession().getUser().getID().equals(comment.getUserId())) {
					result += "<div class=\"blockquoteRight alignRight\"><blockquote>";
				}
				else {
					result += "<div class=\"blockquoteLeft\"><blockquote>";
				}
				if (StringUtils.isNotBlank(comment.getCommentBody())) {
					// The body is appended as stored; the insert paths in this class HTML-escape
					// user text before saving.
					result += comment.getCommentBody();
				}
				
				result += "<cite>";
				
				try {
					// Any failure reading the author's name, including a user missing from the
					// cache, is logged and the cite shows «unknown» instead of breaking the whole
					// grid.
					UserBean user = IdentityManagerCache.getUsersCache(false).get(comment.getUserId());
					result += user.getUser().getName();
				}
				catch (Exception e) {
					new BusinessException("Cannot get the user \"" + comment.getUserId() + "\" from the user cache", e).log(LogLevel.ERROR);
					result += "\u00abunknown\u00bb";
				}
				
				result += " - " + DateUtils.simpleDateTimeToString(comment.getCommentDate())
								  + "</cite>";
				
				result += "</blockquote>";
				
				result += "</div>";
				
				return result;
			}});
		
		if (userDataRequestCommentID != null) {
			response.addFilter(new Filter(UserDataRequestComment.FK().userDataRequest().ID(), FilterType.EQUALS, userDataRequestCommentID));
		}
		else {
			// Without a request id the grid filters on id "-1", the same value EMPTY_ID holds,
			// rather than listing comments of every request.
			response.addFilter(new Filter("id", FilterType.EQUALS, "-1"));
		}
		
		if (!getIsAdminMode()) {
			
			// Outside admin mode only comments on requests owned by the session user are listed.
			response.addFilter(new Filter(UserDataRequestComment.FK().userDataRequest().dataConsentUser().USERID(), FilterType.EQUALS, context.getSession().getUser().getID()));
			
		}

		
		response.setHandleRESTActions(true, true, false, false, "id,commentBody,commentDate,userId");
		
		if (context.getRequest().getRestAction() == RESTAction.POST) {
			
			String commentBody = response.getBeanAttributesFromJSONRequestBody(context).get("commentBody");
			// In a POST body "id" carries the data request's id, not a comment id.
			String userDataRequestID = response.getBeanAttributesFromJSONRequestBody(context).get("id");
			
			UserDataRequest userDataRequest = null;
			
			if (StringUtils.isNotBlank(userDataRequestID)) {
				userDataRequest = rgpd.getUserDataRequestDataSet().get(userDataRequestID);
				
				// Outside admin mode a request without a consent user, or owned by someone else,
				// is discarded, so no comment is inserted and no action response is set.
				if (userDataRequest != null && !getIsAdminMode()
						&& (userDataRequest.getDataConsentUser() == null || !context.getSession().getUser().getID()
								.equals(userDataRequest.getDataConsentUser().getUserId()))) {
					userDataRequest = null;
				}
			}
			
			if (userDataRequest != null) {
			
				UserDataRequestComment comment = new UserDataRequestComment();
				// The body is HTML-escaped before storing because getValue above emits it
				// unescaped into the grid HTML.
				comment.setCommentBody(StringEscapeUtils.escapeHtml(commentBody));
				comment.setCommentDate(new Timestamp(System.currentTimeMillis()));
				comment.setUserDataRequest(userDataRequest);
				comment.setUserId(context.getSession().getUser().getID());
				
				comment = rgpd.getUserDataRequestCommentDataSet().insert(comment);
				
				// The generated comment id is written back under "id" in the body attributes map
				// that getBeanAttributesFromJSONRequestBody returns.
				response.getBeanAttributesFromJSONRequestBody(context).put("id", comment.getId().toString());
				
				response.setActionResponse(new RESTfullResponse(true, comment));
			}
		}

		return response;
	}
	
	/**
	 * State filter options: the "all" entry carries EMPTY_ID, followed by the state codes P, I, C
	 * and X with descriptions in the context language.
	 */
	public List<Option<String>> getStates() {

		List<Option<String>> list = new ArrayList<Option<String>>();
		
		list.add(new Option<String>(EMPTY_ID, stageMessages.get("all")));
		list.add(new Option<String>("P", UserDataRequestStates.getDescription("P", context.getLanguage())));
		list.add(new Option<String>("I", UserDataRequestStates.getDescription("I", context.getLanguage())));
		list.add(new Option<String>("C", UserDataRequestStates.getDescription("C", context.getLanguage())));
		list.add(new Option<String>("X", UserDataRequestStates.getDescription("X", context.getLanguage())));
		
		return list;
	}
	
	/**
	 * Type filter options; the codes match the keys of the typeCalc decode map in getUserRequests.
	 */
	public List<Option<String>> getTypes() {

		List<Option<String>> list = new ArrayList<Option<String>>();
		
		list.add(new Option<String>(EMPTY_ID, stageMessages.get("all")));
		list.add(new Option<String>("ACCESS",     UserDataRequestTypes.getDescription("ACCESS", context.getLanguage())));
		list.add(new Option<String>("CORRECTION", UserDataRequestTypes.getDescription("CORRECTION", context.getLanguage())));
		list.add(new Option<String>("FORGET",     UserDataRequestTypes.getDescription("FORGET", context.getLanguage())));
		list.add(new Option<String>("PORT",        UserDataRequestTypes.getDescription("PORT", context.getLanguage())));
		list.add(new Option<String>("LIMIT",        UserDataRequestTypes.getDescription("LIMIT", context.getLanguage())));
		
		return list;
	}
	
	/**
	 * Grid of data requests for the current RGPD configuration, with state, action, document, type
	 * and user-name columns; optional user, type and state filters narrow it.
	 */
	@OnAJAX("userrequests")
	public IJSONResponse getUserRequests() throws IdentityManagerException, DataSetException {

		JSONResponseDataSetGrid<UserDataRequest>			  response     = new JSONResponseDataSetGrid<UserDataRequest>(rgpd.getUserDataRequestDataSet(), 
																																			   new String[]{"id", "closeDate", "configId", "handlerUserId", "id", "requestDate", "requestType", "responseDocumentId", "state"});			
		
		// The consent-user join is needed by the owner filter and by the admin userNameCalc
		// column, both of which reach USERID through it.
		response.addJoin(UserDataRequest.FK().dataConsentUser(), JoinType.NORMAL);
		
		response.addFilter(new Filter(UserDataRequest.FK().CONFIGID(), FilterType.EQUALS, RGPDConfiguration.getInstance().getConfigurationID()));
		
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "requestDate"));
		
		response.addCalculatedField("stateCalc", new UserRequestStateCalcField(context.getLanguage()));
		
		response.addCalculatedField("actions", new UserDataRequestActionsCalc(stageMessages, getIsAdminMode()));
		
		response.addCalculatedField("documentCalc", new AbstractCalcField() {

			@Override
			public String getOrderByField() {

				return "responseDocumentId";
			}

			@Override
			public String getValue(Object record, String calcFieldID) {
	
				UserDataRequest userDataRequest = (UserDataRequest) record;
				String result = "";
				
				if (userDataRequest.getResponseDocumentId() != null) {
				
					// The document id is registered with the repository for the current session
					// every time the cell is rendered, before the link to it is emitted.
					getDocumentRepository().authorizeDocumentForCurrentSession(context.getSession(), userDataRequest.getResponseDocumentId());
					
					// For document 42 the URL is the listener name followed by "?docID=42", and
					// the link id becomes "doc42".
					String docURL = AbstractDIFTag.getHttpControllerConfig().getListenerDocName() + "?" +
	      							"docID" + "=" + userDataRequest.getResponseDocumentId();
					
					result += TagLibUtils.getLink(docURL, "doc" + userDataRequest.getResponseDocumentId(), "<img src=\"img/icon_loaditem_s.png\"/>", stageMessages.get("downloadDoc"),
					 	   			  "class=\"borderNone\"", "");	
				}
				else {
					result += "<img src=\"img/icon_loaditem_sdisable.png\"/>";
				}
				return result;
			}});
		
		// Non-admins see only their own requests; admins instead get a column with the requester's
		// name.
		if (!getIsAdminMode()) {
			
			response.addFilter(new Filter(UserDataRequest.FK().dataConsentUser().USERID(), FilterType.EQUALS, context.getSession().getUser().getID()));
			
		}
		else {
			response.addCalculatedField("userNameCalc", new UserNameCalcField(UserDataRequest.FK().dataConsentUser().USERID()));
		}
		
		response.addCalculatedField("handlerUserNameCalc", new UserNameCalcField("handlerUserId"));
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("ACCESS",     UserDataRequestTypes.getDescription("ACCESS", context.getLanguage()));
		map.put("CORRECTION", UserDataRequestTypes.getDescription("CORRECTION", context.getLanguage()));
		map.put("FORGET",     UserDataRequestTypes.getDescription("FORGET", context.getLanguage()));
		map.put("LIMIT",      UserDataRequestTypes.getDescription("LIMIT", context.getLanguage()));
		map.put("PORT",       UserDataRequestTypes.getDescription("PORT", context.getLanguage()));

		response.addCalculatedField("typeCalc", new Decode("requestType", map));
		
		response.addCalculatedField("action", new ConstantValue("-"));
		
		// nvl turns a null filter into EMPTY_ID, so for example null or "-1" from the "all" option
		// adds no filter, while "u1" restricts to that consent user.
		if (!EMPTY_ID.equals(StringUtils.nvl(this.filterUserID, EMPTY_ID))) {
			response.addFilter(new Filter(UserDataRequest.FK().dataConsentUser().USERID(), FilterType.EQUALS, filterUserID));
		}
		// Same rule as the user filter, written out: null or EMPTY_ID leaves the request type
		// unfiltered.
		if (this.filterRequestType != null && !EMPTY_ID.equals(this.filterRequestType)) {
			response.addFilter(new Filter("requestType", FilterType.EQUALS, this.filterRequestType));
		}
		if (!EMPTY_ID.equals(StringUtils.nvl(this.filterState, EMPTY_ID))) {
			response.addFilter(new Filter("state", FilterType.EQUALS, this.filterState));
		}
		
		response.setHandleRESTActions(false, false, true, false, "id,action");
		
		// A PUT whose action is "refresh" answers with the current record for the given id; any
		// other action sets no action response.
		if (context.getRequest().getRestAction() == RESTAction.PUT) {
			Map<String, String> params = response.getBeanAttributesFromJSONRequestBody(context);
			String action = params.get("action");
			String userDataRequestID = params.get("id");
			
			if ("refresh".equals(action)) {
				response.setActionResponse(response.getRESTfulExecutor().get(userDataRequestID));
			}
		}
		
		return response;
	}
	
	/**
	 * Combo of every user in the identity cache, using user.ID as value and user.name as label.
	 */
	@OnAJAX("usersCombo")
	public IJSONResponse getUsersCombo() throws IdentityManagerException, DataSetException {

		JSONResponseComboBox								      response = new JSONResponseComboBox();
		List<UserBean>										      options  = new ArrayList<UserBean>(IdentityManagerCache.getUsersCache(false).getData());
		
		response.setRecords(options, "user.ID", "user.name");
		
		return response;
	}
		
	/**
	 * User picker grid; a non-blank text matches id, name or nick (any of them), and blank text
	 * lists all cached users.
	 */
	@OnAJAX("userList")
	public IJSONResponse getUsersGrid() throws IdentityManagerException, DataSetException {

		JSONResponseDataSetGrid<UserBean>			  response    = new JSONResponseDataSetGrid<UserBean>(IdentityManagerCache.getUsersCache(false), new String[]{"id", "name"});
		
		if (StringUtils.isNotBlank(userFilterText)) {
			
			response.addFilterSet(ConditionOperator.OR)
					.like("id",     userFilterText)
					.like("name",   userFilterText)
					.like("nick",   userFilterText);
		}
		
		return response;
	}
	
	/**
	 * Applies a state change to a data request, records it as a comment and manages the response
	 * document; returns false on parameter errors or, outside admin mode, when the request is not
	 * the session user's.
	 */
	@OnAJAXSubmit("changeRequestStateForm")
	protected JSONResponse submitChangeRequestStateForm() throws DataSetException, DocumentRepositoryException {
		
		if (errors.hasErrors()) {
			return new JSONResponse(false);
		}
		
		Long documentToRemove = null;		
		UserDataRequest userDataRequest = rgpd.getUserDataRequestDataSet().get(userDataRequestID);
		
		// Outside admin mode a user may only change the state of his own requests
		if (!getIsAdminMode() && (userDataRequest == null || userDataRequest.getDataConsentUser() == null
				|| !context.getSession().getUser().getID().equals(userDataRequest.getDataConsentUser().getUserId()))) {
			return new JSONResponse(false);
		}
		// Any state code is stored; only I, P and C trigger extra changes below, so X only changes
		// the state.
		userDataRequest.setState(userDataRequestState);
		
		if ("I".equals(userDataRequestState)) {
			userDataRequest.setHandlerUserId(context.getSession().getUser().getID());
		}
		else if ("P".equals(userDataRequestState)) {
			userDataRequest.setHandlerUserId(null);
			userDataRequest.setCloseDate(null);
			
			documentToRemove = userDataRequest.getResponseDocumentId();
			userDataRequest.setResponseDocumentId(null);
		}
		else if ("C".equals(userDataRequestState)) {
			userDataRequest.setCloseDate(new Timestamp(System.currentTimeMillis()));
		}
		
		// The audit comment starts with the localized "statecalc" label and the state description;
		// user text, HTML-escaped, follows after two line breaks.
		String commentText = this.stageMessages.get("statecalc") + ": " + UserDataRequestStates.getDescription(userDataRequestState, context.getLanguage());
		
		if (StringUtils.isNotBlank(userDataRequestCommentBody)) {
			commentText += "<br /><br />" + StringEscapeUtils.escapeHtml(userDataRequestCommentBody);
		}
		
		UserDataRequestComment comment = new UserDataRequestComment();
		comment.setCommentBody(commentText);
		comment.setCommentDate(new Timestamp(System.currentTimeMillis()));
		comment.setUserDataRequest(userDataRequest);
		comment.setUserId(context.getSession().getUser().getID());
		
		// The comment is inserted before the request is updated, so it exists even if the later
		// document steps throw.
		rgpd.getUserDataRequestCommentDataSet().insert(comment);
		
		// Only a close (C) attaches a response document; a document without an id is first added
		// to the repository to obtain one.
		if ("C".equals(userDataRequestState) && userDataRequestResponseDocument != null) {
			
			if (userDataRequestResponseDocument.getId() == null) {
			
				userDataRequestResponseDocument = getDocumentRepository().addDocument(userDataRequestResponseDocument);
			}
			
			// A response document replaced by another one is removed from the repository
			if (!userDataRequestResponseDocument.getId().equals(userDataRequest.getResponseDocumentId()))
				documentToRemove = userDataRequest.getResponseDocumentId();
			// The request now points at the new document; the previous one, if replaced, stays in
			// documentToRemove.
			userDataRequest.setResponseDocumentId(userDataRequestResponseDocument.getId());
			
		}

		// The update runs before any deletion, so the stored request no longer references a
		// document when the document is removed; if the update throws, nothing is deleted.
		userDataRequest = rgpd.getUserDataRequestDataSet().update(userDataRequest);
		
		if (documentToRemove != null) {
			getDocumentRepository().deleteDocument(documentToRemove);
		}
		
		return new JSONResponse(true);
	}
	
}
