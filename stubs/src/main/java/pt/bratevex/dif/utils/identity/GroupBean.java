// Stand-in for the host framework (stubs/): a row of the groups cache.
package pt.bratevex.dif.utils.identity;

import pt.bratevex.dif.controller.security.objects.IDIFGroup;

/**
 * Wraps a group for datasets and combos (attributes "group.ID", "group.name").
 */
public class GroupBean {

	private final IDIFGroup	group;

	public GroupBean(IDIFGroup group) {
		this.group = group;
	}

	public IDIFGroup getGroup() {
		return group;
	}
}
