// Stand-in for the host framework (stubs/): a user of the host.
package pt.bratevex.dif.controller.security.objects;

/**
 * A user known to the identity manager.
 */
public interface IDIFUser {

	String getID();

	String getName();

	String getEmail();

	/** The group id used as the user's profile (may be blank). */
	String getProfileID();
}
