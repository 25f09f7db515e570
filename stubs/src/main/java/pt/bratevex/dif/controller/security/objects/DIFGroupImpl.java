// Stand-in for the host framework (stubs/): a plain group bean.
package pt.bratevex.dif.controller.security.objects;

/**
 * A group, filled from the host settings.
 */
public class DIFGroupImpl implements IDIFGroup {

	private String	id;
	private String	name;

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
}
