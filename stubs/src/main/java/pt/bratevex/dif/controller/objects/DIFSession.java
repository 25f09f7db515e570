// Stand-in for the host framework (stubs/): IDIFSession over the HTTP session (user in attribute "difUser").

package pt.bratevex.dif.controller.objects;

import javax.servlet.http.HttpSession;

import pt.bratevex.dif.controller.interfaces.IDIFSession;

public class DIFSession implements IDIFSession {

	/** Host member: the session attribute holding the DIFUserInSession. */
	public static final String	USER_ATTRIBUTE	= "difUser";

	private final HttpSession	httpSession;

	public DIFSession(HttpSession httpSession) {
		this.httpSession = httpSession;
	}

	public void addAttribute(String key, Object value) {
		httpSession.setAttribute(key, value);
	}

	public Object getAttribute(String key) {
		return httpSession.getAttribute(key);
	}

	public DIFUserInSession getUser() {
		return (DIFUserInSession) httpSession.getAttribute(USER_ATTRIBUTE);
	}

	public boolean isLogged() {
		return getUser() != null;
	}

	/** Host member: logs the user in (null logs out). */
	public void setUser(DIFUserInSession user) {
		httpSession.setAttribute(USER_ATTRIBUTE, user);
	}
}
