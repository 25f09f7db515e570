// Stand-in for the host framework (stubs/): the identity manager (users and groups).
package pt.bratevex.dif.controller.security.managers;

import java.util.List;

import pt.bratevex.dif.controller.security.objects.IDIFGroup;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;

/**
 * Users and groups of the host.
 */
public interface IIdentityManager {

	/** The user, or null when unknown. */
	IDIFUser getUser(String userID) throws IdentityManagerException;

	/** True when the user belongs to the group (groups are flat, so the last argument changes nothing). */
	boolean isUserInGroup(String userID, String groupID, boolean parseParentGroups) throws IdentityManagerException;

	/** Every user, in settings order. */
	List<IDIFUser> getAllUsers();

	/** The ids of the user's groups (empty for an unknown user). */
	List<String> getUserGroupIDs(String userID);

	/** The group, or null when unknown. */
	IDIFGroup getGroup(String groupID);
}
