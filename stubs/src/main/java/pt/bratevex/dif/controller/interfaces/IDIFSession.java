// Stand-in for the host framework (stubs/): the user's session (attributes persist across requests).

package pt.bratevex.dif.controller.interfaces;

import pt.bratevex.dif.controller.objects.DIFUserInSession;

public interface IDIFSession {

	/** A null value removes the attribute. */
	void addAttribute(String key, Object value);

	Object getAttribute(String key);

	/** @return the logged-in user, or null */
	DIFUserInSession getUser();

	boolean isLogged();
}
