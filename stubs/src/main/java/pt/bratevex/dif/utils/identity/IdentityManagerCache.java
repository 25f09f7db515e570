// Stand-in for the host framework (stubs/): datasets of the users and groups of the identity manager.
package pt.bratevex.dif.utils.identity;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFGroup;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.startup.DIFSettings;

/**
 * Users and groups as in-memory datasets, built on first use (or when a refresh is asked).
 */
public class IdentityManagerCache {

	private static ListDataSet<UserBean>	usersCache;
	private static ListDataSet<GroupBean>	groupsCache;

	/** The users, keyed by "id". */
	public static synchronized ListDataSet<UserBean> getUsersCache(boolean refresh) {
		if (usersCache == null || refresh) {
			List<UserBean> users = new ArrayList<UserBean>();
			for (IDIFUser user : getIdentityManager().getAllUsers())
				users.add(new UserBean(user));
			usersCache = new ListDataSet<UserBean>(UserBean.class, "id", users);
		}
		return usersCache;
	}

	/** The groups of the settings, keyed by "group.ID". */
	public static synchronized ListDataSet<GroupBean> getGroupsCache(boolean refresh) {
		if (groupsCache == null || refresh) {
			List<GroupBean> groups = new ArrayList<GroupBean>();
			for (String groupID : DIFSettings.getList("groups")) {
				IDIFGroup group = getIdentityManager().getGroup(groupID);
				if (group != null)
					groups.add(new GroupBean(group));
			}
			groupsCache = new ListDataSet<GroupBean>(GroupBean.class, "group.ID", groups);
		}
		return groupsCache;
	}

	private static IIdentityManager getIdentityManager() {
		return DIFIoCRegistry.getRegistry().getImplementation(IIdentityManager.class);
	}
}
