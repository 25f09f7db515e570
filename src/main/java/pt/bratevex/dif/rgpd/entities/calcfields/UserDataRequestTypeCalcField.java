/*
 * Shows a user data request's type as its title from UserDataRequestTypes, in the language given
 * at construction. The column sorts on the requestType field.
 */
package pt.bratevex.dif.rgpd.entities.calcfields;

import pt.bratevex.dif.dem.managers.impl.model.data.UserDataRequest;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.rgpd.api.UserDataRequestTypes;

public class UserDataRequestTypeCalcField extends AbstractCalcField {

	private String	language;

	public UserDataRequestTypeCalcField(String language) {
		this.language = language;
	}

	@Override
	public String getOrderByField() {
		return "requestType";
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		UserDataRequest dataRequest = (UserDataRequest) record;

		// The title is fetched on every call rather than cached.
		return UserDataRequestTypes.getTitle(dataRequest.getRequestType(), this.language);
	}
}
