// Stand-in for the host framework (stubs/): the logged-in user kept in the session, built from IIdentityManager at login.

package pt.bratevex.dif.controller.objects;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFGroup;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;

public class DIFUserInSession {

	/**
	 * Host member: the session user of a known user id.
	 *
	 * @return null for an unknown user
	 */
	public static DIFUserInSession load(IIdentityManager identityManager, String userID) throws IdentityManagerException {
		IDIFUser user = identityManager.getUser(userID);
		if (user == null) {
			return null;
		}
		List<String> groupIDs = new ArrayList<String>(identityManager.getUserGroupIDs(user.getID()));
		Map<String, IDIFGroup> groups = new LinkedHashMap<String, IDIFGroup>();
		for (String groupID : groupIDs) {
			groups.put(groupID, identityManager.getGroup(groupID));
		}
		return new DIFUserInSession(user, groupIDs, groups);
	}

	private final List<String>				groupIDs;
	private final Map<String, IDIFGroup>	groups;
	private final IDIFUser					user;

	private DIFUserInSession(IDIFUser user, List<String> groupIDs, Map<String, IDIFGroup> groups) {
		this.user = user;
		this.groupIDs = groupIDs;
		this.groups = groups;
	}

	public List<String> getGroupIDs() {
		return groupIDs;
	}

	/** Group id -> group (the stand-in has no group hierarchy: the user's own groups). */
	public Map<String, IDIFGroup> getGroupsHierarchy() {
		return groups;
	}

	public String getID() {
		return user.getID();
	}

	/** Host member: for the home page. */
	public String getName() {
		return user.getName();
	}

	public String getProfileID() {
		return user.getProfileID();
	}
}
