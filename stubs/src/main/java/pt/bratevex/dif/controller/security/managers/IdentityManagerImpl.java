// Stand-in for the host framework (stubs/): identity manager reading users and groups from the host settings.
package pt.bratevex.dif.controller.security.managers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.security.objects.DIFGroupImpl;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;
import pt.bratevex.dif.controller.security.objects.IDIFGroup;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.startup.DIFSettings;

/**
 * Users and groups from the settings keys users, user.&lt;id&gt;.*, groups and group.&lt;id&gt;.name.
 */
public class IdentityManagerImpl implements IIdentityManager {

	private final Map<String, IDIFUser>		users		= new LinkedHashMap<String, IDIFUser>();
	private final Map<String, List<String>>	userGroups	= new LinkedHashMap<String, List<String>>();
	private final Map<String, IDIFGroup>	groups		= new LinkedHashMap<String, IDIFGroup>();

	public IdentityManagerImpl() {
		for (String groupID : DIFSettings.getList("groups")) {
			DIFGroupImpl group = new DIFGroupImpl();
			group.setID(groupID);
			group.setName(DIFSettings.get("group." + groupID + ".name", groupID));
			groups.put(groupID, group);
		}
		for (String userID : DIFSettings.getList("users")) {
			DIFUserImpl user = new DIFUserImpl();
			user.setID(userID);
			user.setName(DIFSettings.get("user." + userID + ".name", userID));
			user.setEmail(DIFSettings.get("user." + userID + ".email"));
			user.setProfileID(DIFSettings.get("user." + userID + ".profile"));
			users.put(userID, user);
			userGroups.put(userID, DIFSettings.getList("user." + userID + ".groups"));
		}
	}

	public IDIFUser getUser(String userID) {
		return userID == null ? null : users.get(userID);
	}

	public boolean isUserInGroup(String userID, String groupID, boolean parseParentGroups) {
		return getUserGroupIDs(userID).contains(groupID);
	}

	public List<IDIFUser> getAllUsers() {
		return new ArrayList<IDIFUser>(users.values());
	}

	public List<String> getUserGroupIDs(String userID) {
		List<String> result = userID == null ? null : userGroups.get(userID);
		return result == null ? new ArrayList<String>() : new ArrayList<String>(result);
	}

	public IDIFGroup getGroup(String groupID) {
		return groupID == null ? null : groups.get(groupID);
	}
}
