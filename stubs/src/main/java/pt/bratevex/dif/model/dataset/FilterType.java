// Stand-in for the host framework (stubs/): how a filter compares an attribute with its value.
package pt.bratevex.dif.model.dataset;

/**
 * How a filter compares: EQUALS (same string form), LIKE (case-insensitive contains, '%' ignored).
 */
public enum FilterType {
	EQUALS,
	LIKE
}
