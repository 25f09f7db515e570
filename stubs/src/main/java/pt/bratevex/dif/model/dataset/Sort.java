// Stand-in for the host framework (stubs/): one sort criterion.
package pt.bratevex.dif.model.dataset;

/**
 * One sort criterion: an attribute path and a direction.
 */
public class Sort {

	private final String attribute;

	private final SortMode mode;

	public Sort(SortMode mode, String attribute) {
		this.mode = mode;
		this.attribute = attribute;
	}

	public String getAttribute() {
		return attribute;
	}

	public SortMode getMode() {
		return mode;
	}
}
