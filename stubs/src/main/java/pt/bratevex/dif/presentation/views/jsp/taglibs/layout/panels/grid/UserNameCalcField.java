// Stand-in for the host framework (stubs/): a calculated column showing the name of the user whose ID is in an attribute.
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

/**
 * Shows the name of the user whose ID is the value of an attribute path (the ID itself for an unknown user).
 */
public class UserNameCalcField extends AbstractCalcField {

	/** Path of the user ID **/
	private String userIDAttribute;

	public UserNameCalcField(String userIDAttribute) {
		this.userIDAttribute = userIDAttribute;
	}

	@Override
	public String getOrderByField() {
		return userIDAttribute;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		Object userID = readAttribute(record, userIDAttribute);
		if (userID == null)
			return "";
		String name = userID.toString();
		try {
			IDIFUser user = DIFIoCRegistry.getRegistry().getImplementation(IIdentityManager.class).getUser(userID.toString());
			if (user != null && user.getName() != null)
				name = user.getName();
		}
		catch (IdentityManagerException e) {
			// The ID is shown
		}
		return StringEscapeUtils.escapeHtml(name);
	}

}
