// Stand-in for the host framework (stubs/): base of the entities' FK() path objects.
package pt.bratevex.dif.dem.managers.impl.model.data;

/**
 * Base of the entities' FK() path objects: builds dotted attribute paths (e.g. "dataConsentUser.userId") from the
 * relation path that leads to the entity. Its string form is that relation path (what addJoin receives).
 */
public abstract class EntityPath {

	private final String prefix;

	protected EntityPath(String prefix) {
		this.prefix = prefix;
	}

	/** The path of an attribute or relation of the entity. */
	protected String path(String attribute) {
		return prefix.isEmpty() ? attribute : prefix + "." + attribute;
	}

	@Override
	public String toString() {
		return prefix;
	}
}
