/*
 * Maps a user consent's state code to an HTML cell made of an icon followed by the localized
 * description from UserConsentStates. The map is filled once in the constructor for codes A, P and
 * R, in one language. Any other state, or a null state, finds no entry, and the cell gets null.
 * The column sorts by the state field.
 */
package pt.bratevex.dif.rgpd.entities.calcfields;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.UserDataConsent;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.rgpd.api.UserConsentStates;

public class UserConsentStateCalcField extends AbstractCalcField {

	private Map<String,String>	stateDescs;
	
	public UserConsentStateCalcField(String languageID) {
		this.stateDescs = new HashMap<String, String>();
		this.stateDescs.put("A", "<img align=\"left\" width=\"16\" src=\"img/positive.png\" class=\"marginright10\"/>" + UserConsentStates.getDescription("A", languageID));
		this.stateDescs.put("P", "<img align=\"left\" width=\"16\" src=\"img/popup_warning.png\" class=\"marginright10\"/>" + UserConsentStates.getDescription("P", languageID));
		this.stateDescs.put("R", "<img align=\"left\" width=\"16\" src=\"img/negative.png\" class=\"marginright10\"/>" + UserConsentStates.getDescription("R", languageID));
	}
	
	@Override
	public String getOrderByField() {
		return "state";
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		UserDataConsent userDataConsent = (UserDataConsent) record;
		
		// Rendering is a single map lookup per row, so no description is computed while the grid
		// is drawn.
		return this.stateDescs.get(userDataConsent.getState());
	}

}
