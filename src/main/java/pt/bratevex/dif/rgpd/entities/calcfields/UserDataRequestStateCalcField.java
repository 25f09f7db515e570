/*
 * Shows a user data request's state as its localized description from UserDataRequestStates. The
 * descriptions are looked up in a map filled in the constructor for P, I, C and X in one language.
 * An unknown or null state returns null, and the column sorts on the state field.
 */
package pt.bratevex.dif.rgpd.entities.calcfields;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.UserDataRequest;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.rgpd.api.UserDataRequestStates;

public class UserDataRequestStateCalcField extends AbstractCalcField {

	private Map<String,String>	stateDescs;
	
	public UserDataRequestStateCalcField(String languageID) {
		this.stateDescs = new HashMap<String, String>();
		this.stateDescs.put("P", UserDataRequestStates.getDescription("P", languageID));
		this.stateDescs.put("I", UserDataRequestStates.getDescription("I", languageID));
		this.stateDescs.put("C", UserDataRequestStates.getDescription("C", languageID));
		this.stateDescs.put("X", UserDataRequestStates.getDescription("X", languageID));
	}
	
	@Override
	public String getOrderByField() {
		return "state";
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		UserDataRequest userDataRequest = (UserDataRequest) record;
		
		// For state "I" this returns the description fetched for "I" at construction.
		return this.stateDescs.get(userDataRequest.getState());
	}

}
