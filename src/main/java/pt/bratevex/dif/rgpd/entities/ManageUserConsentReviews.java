/*
 * Lists users' consent reviews in a grid limited to the current configuration, with optional
 * filters by user, business user and consent. It also provides the option lists for those filters.
 * EMPTY_ID marks the "all" entry in the consent list and in the users combo. getUserConsentReviews
 * skips a filter whose parameter is null or equal to EMPTY_ID. The business-user combo comes from
 * the application behaviour's dataset and name field, and isHasBusinessUserNames reports whether
 * that behaviour has business user information.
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
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentReview;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataConsent;
import pt.bratevex.dif.exception.security.IdentityManagerException;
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
import pt.bratevex.dif.rgpd.entities.calcfields.UserDataConsentReviewActionsCalc;
import pt.bratevex.dif.utils.identity.IdentityManagerCache;
import pt.bratevex.dif.utils.identity.UserBean;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;

@StageDefinition(
		id = "manageuserconsentreviews", 
		name = "Manage user consent reviews",
		service = "rgpdservice"
)
@View(target="rgpd/manageUserConsentReviews.jsp")
@Callback
public class ManageUserConsentReviews {

	/**
	 * The "all" value for the filter lists. It is "-1" here, unlike the profile sentinel in
	 * EditConsent.
	 */
	private static String				EMPTY_ID					= "-1";

	@Context
	protected IDIFContext				context;

	@Parameter
	protected Long						consentID;

	@Inject
	protected IRGPDService				rgpd;

	@Inject
	protected IRGPDApplicationBehaviour	rgpdApplicationBehaviour;

	@InjectMessages
	protected Map<String, String>		stageMessages;

	@Parameter
	protected String					userBusinessId;

	@Parameter
	protected String					userID;

	/**
	 * Builds the consent filter options, starting with the "all" entry and followed by one entry
	 * per consent of the current configuration, each keyed by its id as a string.
	 */
	public List<Option<String>> getConsents() throws DataSetException {

		List<Option<String>>	list		= new ArrayList<Option<String>>();
		
		list.add(new Option<String>(EMPTY_ID, stageMessages.get("all")));
		
		// Option labels are the consent titles stripped of HTML tags and line breaks
		for(DataConsent consent : this.rgpd.getDataConsentDataSet().query().equals("configId", RGPDConfiguration.getInstance().getConfigurationID()).asList())
			list.add(new Option<String>(consent.getId().toString(), StringEscapeUtils.unescapeHtml(consent.getTitle().replaceAll("\\<.*?>","").replace("\n", " ").trim())));
			
		return list;
	}

	public IRGPDApplicationBehaviour getRgpdApplicationBehaviour() {
		return this.rgpdApplicationBehaviour;
	}

	@OnAJAX("userconsentreviews")
	public IJSONResponse getUserConsentReviews() {

		// The grid reads reviews, and the array names attribute paths for the joined consent's
		// title and business id, the reviewing user's id and lastReviewDate.
		JSONResponseDataSetGrid<DataConsentReview> response = new JSONResponseDataSetGrid<DataConsentReview>(rgpd.getDataConsentReviewDataSet(),
				new String[] {DataConsentReview.FK().dataConsent().TITLE(),
				DataConsentReview.FK().dataConsent().BUSINESSID(),
				DataConsentReview.FK().dataConsentUser().USERID(),
				"lastReviewDate"});

		// Joins each review to its consent, whose CONFIGID restricts rows to the current
		// configuration.
		response.addJoin(DataConsentReview.FK().dataConsent(), JoinType.NORMAL);
		response.addFilter(new Filter(DataConsentReview.FK().dataConsent().CONFIGID(), FilterType.EQUALS, RGPDConfiguration.getInstance().getConfigurationID()));
		// userName is computed per row by UserNameCalcField from a user id path, and actions by
		// UserDataConsentReviewActionsCalc using the stage messages.
		response.addCalculatedField("userName", new UserNameCalcField(UserDataConsent.FK().dataConsentUser().USERID()));
		response.addCalculatedField("actions", new UserDataConsentReviewActionsCalc(stageMessages));
		// lastReviewDate is replaced by a calculated field of the same name built by ToDate.
		response.addCalculatedField("lastReviewDate", new ToDate("lastReviewDate", true));

		// nvl turns a null userID into EMPTY_ID, so both null and "-1" skip this filter. For
		// example, userID "42" adds a USERID equals "42" filter.
		if (!EMPTY_ID.equals(StringUtils.nvl(userID, EMPTY_ID)))
			response.addFilter(new Filter(DataConsentReview.FK().dataConsentUser().USERID(), FilterType.EQUALS, userID));

		// Same rule for the business id: the filter is added only for a value other than null or
		// "-1".
		if (!EMPTY_ID.equals(StringUtils.nvl(userBusinessId, EMPTY_ID)))
			response.addFilter(new Filter(DataConsentReview.FK().dataConsentUser().BUSINESSID(), FilterType.EQUALS, userBusinessId));

		// A null consentID, or the "all" entry, shows reviews for every consent of the configuration.
		if (consentID != null && !EMPTY_ID.equals(consentID.toString()))
			response.addFilter(new Filter(DataConsentReview.FK().dataConsent().ID(), FilterType.EQUALS, consentID.toString()));

		return response;
	}

	@OnAJAX("usersBusinessCombo")
	public IJSONResponse getUsersBusinessCombo() throws IdentityManagerException, DataSetException {

		// The options come straight from the behaviour's business users dataset, labelled by its
		// name field, and no "all" entry is added here.
		JSONResponseDataSetComboBox<IBeanAttributes> response = new JSONResponseDataSetComboBox<IBeanAttributes>(getRgpdApplicationBehaviour().getBusinessUsersDataSet(), getRgpdApplicationBehaviour()
				.getBusinessUsersNameField());

		return response;
	}

	@OnAJAX("usersCombo")
	public IJSONResponse getUsersCombo() throws IdentityManagerException, DataSetException {

		JSONResponseComboBox response = new JSONResponseComboBox();
		// The cached users are copied into a new list, and a user with EMPTY_ID labelled by the
		// "allUsersName" message is put first, so picking it clears the user filter.
		List<UserBean> options = new ArrayList<UserBean>(IdentityManagerCache.getUsersCache(false).getData());
		DIFUserImpl fakeUser = new DIFUserImpl();

		fakeUser.setID(EMPTY_ID);
		fakeUser.setName(stageMessages.get("allUsersName"));
		options.add(0, new UserBean(fakeUser));

		// Each option's value and label are read from the user.ID and user.name properties of each
		// UserBean.
		response.setRecords(options, "user.ID", "user.name");

		return response;
	}

	/**
	 * Lets the view know whether business user information is available, as reported by the
	 * application behaviour.
	 */
	public boolean isHasBusinessUserNames() {
		return getRgpdApplicationBehaviour().hasBusinessUserInfo();
	}
}
