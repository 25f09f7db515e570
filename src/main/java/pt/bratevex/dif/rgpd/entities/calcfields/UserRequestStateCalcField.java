/*
 * Renders a grid column that shows a user data request's state as an icon followed by its
 * localized description. It uses a lookup table that is built once per language when the field is
 * constructed and is read for each row.
 */
package pt.bratevex.dif.rgpd.entities.calcfields;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.UserDataRequest;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.rgpd.api.UserDataRequestStates;

public class UserRequestStateCalcField extends AbstractCalcField {
	
	/**
	 * Maps each state code to its finished HTML cell content; it holds four entries, P, I, C and
	 * X.
	 */
	private Map<String, String> stateDescs = new HashMap<String, String>();
	
	public UserRequestStateCalcField(String languageID){
		
		stateDescs.put("P", "<img align=\"left\" width=\"16\" src=\"img/popup_warning.png\" class=\"marginright10\"/>" + UserDataRequestStates.getDescription("P", languageID));
    	stateDescs.put("I", "<img align=\"left\" width=\"16\" src=\"img/popup_info.png\" class=\"marginright10\"/>" + UserDataRequestStates.getDescription("I", languageID));
    	stateDescs.put("C", "<img align=\"left\" width=\"16\" src=\"img/positive.png\" class=\"marginright10\"/>" + UserDataRequestStates.getDescription("C", languageID));
    	stateDescs.put("X", "<img align=\"left\" width=\"16\" src=\"img/negative.png\" class=\"marginright10\"/>" + UserDataRequestStates.getDescription("X", languageID));
        
	}

	public String getOrderByField() {
		return "state";
	}

	public String getValue(Object record, String calcFieldID) {

		UserDataRequest userDataRequest = (UserDataRequest) record;
		// A state outside the four codes yields null, and a record that is not a UserDataRequest
		// throws ClassCastException at the cast.
		return stateDescs.get(userDataRequest.getState());
		
	}

	

}
