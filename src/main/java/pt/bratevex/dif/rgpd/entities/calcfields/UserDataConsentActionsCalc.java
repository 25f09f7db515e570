/*
 * Puts a single link in each user consent row. The link leads to the userconsents stage and
 * carries the ID of the record's consent user as userConsentID.
 */
package pt.bratevex.dif.rgpd.entities.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.UserDataConsent;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.CollectionUtils;

public class UserDataConsentActionsCalc extends AbstractCalcField{
	
	private Map<String, 	String>					messages;
	/**
	 * Messages supply the link title. A key missing from the map makes the link text the word
	 * null.
	 */
	public UserDataConsentActionsCalc(Map<String, String> messages) {
		this.messages = messages;
	}
	
	private String getLinkToStage(String stageID,String linkTitle, UserDataConsent userDataConsent){
		// Uses the consent user's ID, not the consent's own ID, so for consent user 12 the
		// parameter is userConsentID=12.
		return "<a href=\"" +  TagLibUtils.getStageLinkWithParameters(stageID,"userConsentID="+userDataConsent.getDataConsentUser().getId().toString())  + "\">" +linkTitle  + "</a>";

	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {

		UserDataConsent userConsent =(UserDataConsent) record;
		
		List<String> list = new ArrayList<String>();
		list.add(getLinkToStage("userconsents",this.messages.get("seeUserConsents"), userConsent));
		
		return CollectionUtils.listToSeparatedString(list,"<br/>");
	}

}
