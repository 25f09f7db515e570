/*
 * Backs an administration page that lists users' consent records for the active RGPD configuration
 * and feeds its filter controls. The page getters build the consent and state option lists, each
 * headed by an "all" entry whose value is the EMPTY_ID sentinel. The AJAX handlers answer the
 * records grid, the user and business-user combos and a user search grid. The grid handler reads
 * the request parameters consentID, userID, userBusinessId and state, and adds an equality filter
 * for each one that is set and is not the sentinel, so choosing "all" in a combo drops that
 * filter.
 */
package pt.bratevex.dif.rgpd.entities;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.IRGPDService;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataConsent;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ToDate;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.UserNameCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.dif.rgpd.api.IRGPDApplicationBehaviour;
import pt.bratevex.dif.rgpd.api.RGPDConfiguration;
import pt.bratevex.dif.rgpd.api.UserConsentStates;
import pt.bratevex.dif.rgpd.entities.calcfields.RGPDBusinessNameCalcField;
import pt.bratevex.dif.rgpd.entities.calcfields.UserConsentStateCalcField;
import pt.bratevex.dif.rgpd.entities.calcfields.UserDataConsentActionsCalc;
import pt.bratevex.dif.utils.identity.IdentityManagerCache;
import pt.bratevex.dif.utils.identity.UserBean;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;

/**
 * Stage for listing and filtering the users' data consents.
 *
 */
@StageDefinition(
	name = "Manage user consents",
	service = "rgpdservice",
	id = "manageuserconsents"
)

@View(target = "rgpd/manageUserConsents.jsp")
@Callback
public class ManageUserConsents 
{

	/**
	 * Sentinel for the "all" option in getConsents, getStates and getUsersCombo. A filter
	 * parameter equal to it, or null, adds no filter in getUserConsents, so the options and the
	 * check must share this value.
	 */
	private static String 					EMPTY_ID               = "-1";
	
	/**
	 * Selected consent id from the consent combo; null or -1 means no consent filter.
	 */
	@Parameter
	protected Long 							consentID;
	@Context
	protected IDIFContext 					context;
	@Inject
	protected IRGPDService 					rgpd;
	@Inject
	protected IRGPDApplicationBehaviour 	rgpdApplicationBehaviour;
	@InjectMessages
	protected Map<String, String> 			stageMessages;
	/**
	 * Selected state code (A, P or R as offered by getStates), or null or -1 for all states.
	 */
	@Parameter
	protected String 						state;
	/**
	 * Selected business user id; null or -1 means no business filter.
	 */
	@Parameter
	protected String 						userBusinessId;
	/**
	 * Free text for the user search grid; blank means no filter.
	 */
	@Parameter
	protected String 						userFilterText;
	/**
	 * Selected user id from the user combo; null or -1 means no user filter.
	 */
	@Parameter
	protected String 						userID;

	
	/**
	 * Consent combo: the "all" option first, then one option for each consent of the current
	 * configuration, keyed by the consent id as text so a selection comes back as a valid
	 * consentID.
	 */
	public List<Option<String>> getConsents() throws DataSetException {
		
		List<Option<String>> toReturn	=	new ArrayList<Option<String>>();
		
		toReturn.add(new Option(EMPTY_ID, stageMessages.get("all")));
		
		// Titles may hold markup. Tags are stripped, newlines become spaces and HTML entities are
		// decoded, so "<b>Email&amp;SMS</b>\nalerts" is shown as "Email&SMS alerts".
		for (DataConsent currentConsent : rgpd.getDataConsentDataSet()
											  .query()
											  .equals("configId", RGPDConfiguration.getInstance().getConfigurationID())
											  .asList())
			toReturn.add(new Option(currentConsent.getId().toString(), StringEscapeUtils.unescapeHtml(currentConsent.getTitle().replaceAll("\\<.*?>", "").replace("\n", " ").trim())));		
		
		return toReturn;
		
	}
	
	public IRGPDApplicationBehaviour getRgpdApplicationBehaviour() {
		return rgpdApplicationBehaviour;
	}
	
	/**
	 * Fixed state combo: the "all" option, then the codes A, P and R, each labelled with the
	 * description UserConsentStates gives for the session language. A new state code has to be
	 * added here before it can be chosen as a filter.
	 */
	public List<Option<String>> getStates() {
		
		List<Option<String>> toReturn	= new ArrayList<Option<String>>();
		
		toReturn.add(new Option<String>(EMPTY_ID, stageMessages.get("all")));
		toReturn.add(new Option<String>("A", UserConsentStates.getDescription("A", context.getLanguage())));
		toReturn.add(new Option<String>("P", UserConsentStates.getDescription("P", context.getLanguage())));
		toReturn.add(new Option<String>("R", UserConsentStates.getDescription("R", context.getLanguage())));
		
		return toReturn;
	}
	
	/**
	 * Grid of user consent records: the consent title and business id come from the joined
	 * consent, the user id comes from the consent user, and calculated fields add display values.
	 */
	@OnAJAX("userconsents")
	public IJSONResponse getUserConsents() {
		
		JSONResponseDataSetGrid<UserDataConsent>	jsonResponseDataSet = 
				new JSONResponseDataSetGrid<UserDataConsent>(rgpd.getUserDataConsentDataSet(), 
																  new String[] {
																	  UserDataConsent.FK().dataConsent().TITLE(),
																	  UserDataConsent.FK().dataConsent().BUSINESSID(),
																	  "dateConfirmed",
																	  "dateGiven",
																	  "dateRevoked",
																	  "proofDocumentId",
																	  "state",
																	  UserDataConsent.FK().dataConsentUser().USERID()
																  });
		
		// The consent is joined so the configuration filter on its configId, added next, can
		// restrict the rows to the active configuration.
		jsonResponseDataSet.addJoin(UserDataConsent.FK().dataConsent(), JoinType.NORMAL);
		jsonResponseDataSet.addFilter(new Filter(UserDataConsent.FK().dataConsent().CONFIGID(), FilterType.EQUALS, RGPDConfiguration.getInstance().getConfigurationID()));
		// Adds the localized state, the user's name and business name resolved from the consent
		// user's ids, and per-row actions built with the stage messages.
		jsonResponseDataSet.addCalculatedField("stateCalc", new UserConsentStateCalcField(context.getLanguage()));
		jsonResponseDataSet.addCalculatedField("userName", new UserNameCalcField(UserDataConsent.FK().dataConsentUser().USERID()));
		jsonResponseDataSet.addCalculatedField("userBusinessName", new RGPDBusinessNameCalcField(UserDataConsent.FK().dataConsentUser().BUSINESSID()));
		// These three are registered under the same names as the raw date columns requested above,
		// each through ToDate on that column.
		jsonResponseDataSet.addCalculatedField("dateGiven", new ToDate("dateGiven", true));
		jsonResponseDataSet.addCalculatedField("dateConfirmed", new ToDate("dateConfirmed", true));
		jsonResponseDataSet.addCalculatedField("dateRevoked", new ToDate("dateRevoked", true));
		jsonResponseDataSet.addCalculatedField("actions", new UserDataConsentActionsCalc(stageMessages));
		
		// nvl turns a missing userID into the sentinel, so null and -1 both skip the filter;
		// userID "u42" adds USERID = "u42".
		if ( !EMPTY_ID.equals(StringUtils.nvl(userID, EMPTY_ID)) )
			jsonResponseDataSet.addFilter(new Filter(UserDataConsent.FK().dataConsentUser().USERID(), FilterType.EQUALS, userID));
			
		if ( !EMPTY_ID.equals(StringUtils.nvl(userBusinessId, EMPTY_ID)) )
			jsonResponseDataSet.addFilter(new Filter(UserDataConsent.FK().dataConsentUser().BUSINESSID(), FilterType.EQUALS, userBusinessId));
			
		// consentID is a Long, so the sentinel is compared through its text form; 7 adds ID = "7"
		// and -1 adds nothing.
		if ( consentID != null && ! EMPTY_ID.equals(consentID.toString()) )
			jsonResponseDataSet.addFilter(new Filter(UserDataConsent.FK().dataConsent().ID(), FilterType.EQUALS, consentID.toString()));
			
		// Filters on the record's own state column with the code picked in the state combo.
		if ( ! EMPTY_ID.equals(StringUtils.nvl(state, EMPTY_ID)) )
			jsonResponseDataSet.addFilter(new Filter("state", FilterType.EQUALS, state));
		
		return jsonResponseDataSet;
	}
	
	/**
	 * Business user combo built from the application behaviour's dataset and name field; unlike
	 * the other combos it gets no "all" entry here.
	 */
	@OnAJAX("usersBusinessCombo")
	public IJSONResponse getUsersBusinessCombo() throws IdentityManagerException, DataSetException {
		
		JSONResponseDataSetComboBox<IBeanAttributes> jsonResponseCombo =
				new JSONResponseDataSetComboBox<IBeanAttributes>(getRgpdApplicationBehaviour()
																				.getBusinessUsersDataSet(), 
																 getRgpdApplicationBehaviour()
																 				.getBusinessUsersNameField());
		
		return jsonResponseCombo;
	}
	
	/**
	 * User combo from the identity manager's user cache, sorted by name. A placeholder user, whose
	 * ID is the sentinel and whose name is the "allUsersName" message, is put at index 0 so it is
	 * listed first.
	 */
	@OnAJAX("usersCombo")
	public IJSONResponse getUsersCombo() throws IdentityManagerException, DataSetException {
		
		JSONResponseComboBox jsonResponseCombo = new JSONResponseComboBox();
		
		// The query result is copied into a new ArrayList so the insert at index 0 works on a list
		// owned by this method.
		List<UserBean> options = new ArrayList<>(IdentityManagerCache.getUsersCache(false)
															  	.query()
															  	.sortBy("name")
															  	.asList()
											    );
		DIFUserImpl fakeUser = new DIFUserImpl();
		fakeUser.setID(EMPTY_ID);
		fakeUser.setName(stageMessages.get("allUsersName"));
		options.add(0, new UserBean(fakeUser));
		// Option values and labels are read from the beans' user.ID and user.name paths.
		jsonResponseCombo.setRecords(options, "user.ID", "user.name");
		
		return jsonResponseCombo;
	}
	
	/**
	 * Search grid of cached users showing id and name. With a non-blank userFilterText it keeps
	 * the rows whose id, name or nick is like the text; a match in any one of the three is enough.
	 */
	@OnAJAX("userList")
	public IJSONResponse getUsersGrid() throws IdentityManagerException, DataSetException {
		
		JSONResponseDataSetGrid<UserBean> jsonResponseDataSet = new JSONResponseDataSetGrid<UserBean>(IdentityManagerCache.getUsersCache(false), 
																										  new String[] {
																											  "id",
																											  "name"
																										  });
		
		if ( StringUtils.isNotBlank(userFilterText) )
			jsonResponseDataSet.addFilterSet(ConditionOperator.OR)
							   .like("id", userFilterText)
							   .like("name", userFilterText)
							   .like("nick", userFilterText);
		
		return jsonResponseDataSet;
		
	}
	
	/**
	 * Lets the view know whether the application provides business user information.
	 */
	public boolean isHasBusinessUserNames() {
		return getRgpdApplicationBehaviour().hasBusinessUserInfo();
	}
	
}
