/*
 * Gives each consent review row one link to the userconsents stage, filtered by the user ID of the
 * review's consent user. The link text is the seeUserConsents message.
 */
package pt.bratevex.dif.rgpd.entities.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.DataConsentReview;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.CollectionUtils;

public class UserDataConsentReviewActionsCalc extends AbstractCalcField{
	
	private Map<String, 	String>					messages;
	public UserDataConsentReviewActionsCalc(Map<String, String> messages) {
		this.messages = messages;
	}
	
	private String getLinkToStage(String stageID,String linkTitle, DataConsentReview userDataConsentReview){
		// The parameter here is userID with the consent user's user ID, for example userID=55.
		// UserDataConsentActionsCalc passes the consent user's own ID instead.
		return "<a href=\"" +  TagLibUtils.getStageLinkWithParameters(stageID,"userID="+userDataConsentReview.getDataConsentUser().getUserId())  + "\">" +linkTitle  + "</a>";

	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {

		// The record must be a DataConsentReview. Any other type throws ClassCastException.
		DataConsentReview userConsentReview =(DataConsentReview) record;
		
		List<String> list = new ArrayList<String>();
		list.add(getLinkToStage("userconsents",this.messages.get("seeUserConsents"), userConsentReview));
		
		return CollectionUtils.listToSeparatedString(list,"<br/>");
	}

}
