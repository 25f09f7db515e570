// Stand-in for the host framework (stubs/): a row of the users cache.
package pt.bratevex.dif.utils.identity;

import pt.bratevex.dif.controller.security.objects.IDIFUser;

/**
 * Wraps a user for datasets, grids and combos (attributes "id", "name", "nick", "user.ID", ...).
 */
public class UserBean {

	private final IDIFUser	user;

	public UserBean(IDIFUser user) {
		this.user = user;
	}

	public IDIFUser getUser() {
		return user;
	}

	public String getId() {
		return user.getID();
	}

	public String getName() {
		return user.getName();
	}

	/** The login name, which is the user id in this host. */
	public String getNick() {
		return user.getID();
	}
}
