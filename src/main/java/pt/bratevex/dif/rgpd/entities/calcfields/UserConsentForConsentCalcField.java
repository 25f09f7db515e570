/*
 * Fills two grid columns for one consent user across a list of data consents. The "state" column
 * shows the user's latest consent for each record, with an icon, its dates and a proof document
 * link, or else the latest review date. The "actions" column offers either a revoke link or a
 * grant link. Both lookups query the RGPD service for the matching row with the highest id and
 * keep the result in a per-instance map keyed by consent ID, so each consent is queried at most
 * once per instance. Messages, the service and the document repository are resolved once in the
 * constructor.
 */
package pt.bratevex.dif.rgpd.entities.calcfields;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.managers.impl.model.IRGPDService;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentReview;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentUser;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataConsent;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.rgpd.api.UserConsentStates;
import pt.bratevex.dif.rgpd.utils.RGPDUtils;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.log.LogLevel;
import pt.bratevex.utils.common.DateUtils;

public class UserConsentForConsentCalcField extends AbstractCalcField {

	private IDIFContext											context;
	private DataConsentUser										dataConsentUser;
	private IDocumentRepositoryManager							documentRepository;
	private Map<String, String>									messages;
	private IRGPDService										rgpdDB;
	/**
	 * Latest review per consent ID. A null result is stored too, so a consent with no review is
	 * not queried again by this instance.
	 */
	private Map<Long, DataConsentReview> 		userDataConsentReviewCache = new HashMap<Long,DataConsentReview>();
	/**
	 * Latest user consent per consent ID, kept under the same rule as the review map. Both maps
	 * grow with the number of distinct consents rendered.
	 */
	private Map<Long, UserDataConsent> 		userDataConsentCache = new HashMap<Long, UserDataConsent>();

	public UserConsentForConsentCalcField(DataConsentUser dataConsentUser, IDIFContext context) {
		this.dataConsentUser = dataConsentUser;
		this.context = context;
		// Messages follow the context's language at the time the field is built.
		this.messages = RGPDUtils.getRGPDMessages(context.getLanguage());
		this.rgpdDB = DIFIoCRegistry.getRegistry().getImplementation(IRGPDService.class);
		this.documentRepository = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	/**
	 * Filters on both the consent and this field's consent user. Rows are sorted by id descending
	 * before singleValue is taken, so of rows with ids 3 and 9 the row with id 9 comes first.
	 */
	private UserDataConsent getUserDataConsent(DataConsent consent) throws DataSetException{
		UserDataConsent userDataConsent = null;
		// containsKey is used instead of a null check because a stored null means the query found
		// nothing, not that it was never run.
		if(!this.userDataConsentCache.containsKey(consent.getId())){
		userDataConsent = this.rgpdDB.getUserDataConsentDataSet().query()
			.equals(UserDataConsent.FK().dataConsent().ID(), consent.getId().toString())
			.equals(UserDataConsent.FK().dataConsentUser().ID(), this.dataConsentUser.getId().toString())
			.sortBy("id", SortMode.DESCENDING)
			.singleValue();
			userDataConsentCache.put(consent.getId(), userDataConsent);
		}else{
			userDataConsent = this.userDataConsentCache.get(consent.getId());
		}
		return userDataConsent;
	}
	
	/**
	 * Same lookup and caching as getUserDataConsent, run against the consent review data set.
	 */
	private DataConsentReview getUserDataConsentReview(DataConsent consent) throws DataSetException{
		DataConsentReview userDataConsentReview = null;
		if(!this.userDataConsentReviewCache.containsKey(consent.getId())){
			userDataConsentReview = this.rgpdDB.getDataConsentReviewDataSet().query()
				.equals(DataConsentReview.FK().dataConsent().ID(), consent.getId().toString())
				.equals(DataConsentReview.FK().dataConsentUser().ID(), this.dataConsentUser.getId().toString())
				.sortBy("id", SortMode.DESCENDING)
				.singleValue();
			this.userDataConsentReviewCache.put(consent.getId(), userDataConsentReview);	
		}else{
			userDataConsentReview = this.userDataConsentReviewCache.get(consent.getId());
		}
		
		return userDataConsentReview;
	}
	
	@Override
	public String getValue(Object record, String calcFieldID) {
		DataConsent consent = (DataConsent) record;
		try {
			// The user consent is fetched before the column is checked because both "state" and
			// "actions" depend on it.
			UserDataConsent userDataConsent = getUserDataConsent(consent);
			
			if ("state".equals(calcFieldID)) {
				if (userDataConsent != null) {
					StringBuffer buffer = new StringBuffer();
					
					
					// Pending is tested before active. A state of "R" that matches neither gets
					// the revoked icon and heading. Any other state gets only the opening div,
					// with no icon or heading.
					if (UserConsentStates.isPending(userDataConsent)) {
						buffer.append("<img align=\"left\" width=\"22\" src=\"img/popup_warning.png\" class=\"marginright10\"/><div class=\"displayinlineblock\">");
						buffer.append("<b>" + this.messages.get("consentPending") + "</b><br/>");
					}
					else if (UserConsentStates.isActive(userDataConsent)) {
						buffer.append("<img align=\"left\" width=\"22\" src=\"img/positive.png\" class=\"marginright10\"/><div class=\"displayinlineblock\">");
						buffer.append("<b>" + this.messages.get("consentActive") + "</b><br/>");
					}
					else if ("R".equals(userDataConsent.getState())) {
						buffer.append("<img align=\"left\" width=\"22\" src=\"img/negative.png\" class=\"marginright10\"/><div class=\"displayinlineblock\">");
						buffer.append("<b>" + this.messages.get("consentRevoked") + "</b><br/>");
					}
					else {
						buffer.append("<div class=\"displayinlineblock\">");
					}
					// The given date is always printed. Confirmation and revocation dates are
					// added only when set.
					buffer.append(this.messages.get("dateGiven") + ": " + DateUtils.simpleDateTimeToString(userDataConsent.getDateGiven()));
					if (userDataConsent.getDateConfirmed() != null)
						buffer.append("  <i><span class=\"gray\">(" + this.messages.get("dateConfirmed") + ": " +
							DateUtils.simpleDateTimeToString(userDataConsent.getDateConfirmed()) + ")</span></i>");
					if (userDataConsent.getDateRevoked() != null)
						buffer.append("<br/>" + this.messages.get("dateRevoked") + ": " +
							DateUtils.simpleDateTimeToString(userDataConsent.getDateRevoked()));
					if (userDataConsent.getProofDocumentId() != null) {
						// The proof document is authorized for the current session each time this
						// cell is rendered, before the link to it is emitted.
						this.documentRepository.authorizeDocumentForCurrentSession(this.context.getSession(), userDataConsent.getProofDocumentId());
						// The URL is the listener document name followed by ?docID= and the
						// document ID, giving for example a name followed by ?docID=42.
						String url = new StringBuilder()
											.append(AbstractDIFTag.getHttpControllerConfig().getListenerDocName()).append("?") 
						   			.append("docID").append("=").append(userDataConsent.getProofDocumentId()).toString();
						buffer.append("<br/>" + this.messages.get("documentProof") + ": <a href=\"" + url + "\">" + this.messages.get("download") + "</a>");
					}
					buffer.append("</div>");
				
					return buffer.toString();
				}
				else {
					// With no user consent the review is consulted. Its last review date is shown,
					// or "-" when no review exists either.
					DataConsentReview dataConsentReview = getUserDataConsentReview(consent);
					if(dataConsentReview!=null ){
						return this.messages.get("consentLastReviewedOn") + " " + DateUtils.simpleDateTimeToString(dataConsentReview.getLastReviewDate());
					}else{
						return "-";
					}
					
				}
			}
			else if ("actions".equals(calcFieldID)) {
				// Only an active consent gets the revoke link. Pending, revoked or other states,
				// and a missing consent, all get the grant link, which passes the consent ID to
				// grantConsent.
				if (userDataConsent != null && UserConsentStates.isActive(userDataConsent))
					return "<a href=\"javascript:revokeConsent('" + consent.getId().toString() + "');\">" + this.messages.get("revokeConsent") + "</a>";
				else
					return "<a href=\"javascript:grantConsent('" + consent.getId().toString() + "');\">" + this.messages.get("grantConsent") + "</a>";					
			}
		}
		catch (DataSetException e) {
			// A query failure is logged as a BusinessException with the consent and the user's IDs
			// as context, and the cell gets null.
			new BusinessException("Error building consent state information for the current user", e)
				.addToExceptionContext("Consent", consent)
				.addToExceptionContext("UserID", this.dataConsentUser.getUserId())
				.addToExceptionContext("UserBusinessID", this.dataConsentUser.getBusinessId())
				.log(LogLevel.ERROR);
			e.printStackTrace();
			return null;
		}
		// Any calcFieldID other than "state" or "actions" yields null.
		return null;
	}
}
