// Stand-in for the host framework (stubs/): a plain user bean.
package pt.bratevex.dif.controller.security.objects;

/**
 * A user, filled from the host settings.
 */
public class DIFUserImpl implements IDIFUser {

	private String	id;
	private String	name;
	private String	email;
	private String	profileID;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getProfileID() {
		return profileID;
	}

	public void setProfileID(String profileID) {
		this.profileID = profileID;
	}
}
