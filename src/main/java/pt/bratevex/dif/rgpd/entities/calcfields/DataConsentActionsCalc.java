/*
 * Builds the actions cell of a data consent grid row from two links: one to the stage that manages
 * user consents and one to the stage that manages consent reviews. Each link carries the consent's
 * ID as the consentID parameter. The links are joined by " | ", and their texts come from the
 * messages map given at construction.
 */
package pt.bratevex.dif.rgpd.entities.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.CollectionUtils;

public class DataConsentActionsCalc extends AbstractCalcField {
	
	private Map<String, 	String>					messages;
	public DataConsentActionsCalc(Map<String, String> messages) {
		this.messages = messages;
	}
	
	private String getLinkToStage(String stageID,String linkTitle, DataConsent dataConsent){
		// For a consent with ID 7 the parameter string passed is consentID=7. The link title is
		// inserted into the anchor as given.
		return "<a href=\"" +  TagLibUtils.getStageLinkWithParameters(stageID,"consentID="+dataConsent.getId())  + "\">" +linkTitle  + "</a>";

	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {

		DataConsent dataConsent =(DataConsent) record;
		
		List<String> list = new ArrayList<String>();
		list.add(getLinkToStage("manageuserconsents",this.messages.get("seeUserConsents"), dataConsent));
		list.add(getLinkToStage("manageuserconsentreviews",this.messages.get("seeUserConsentReviews"), dataConsent));
	
		// The " | " separator keeps both links on one line, unlike the "<br/>" used by the other
		// action fields.
		return CollectionUtils.listToSeparatedString(list," | ");
	}

}
