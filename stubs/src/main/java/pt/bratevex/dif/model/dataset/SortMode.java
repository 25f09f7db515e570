// Stand-in for the host framework (stubs/): sort direction.
package pt.bratevex.dif.model.dataset;

/**
 * Sort direction.
 */
public enum SortMode {
	ASCENDING,
	DESCENDING
}
