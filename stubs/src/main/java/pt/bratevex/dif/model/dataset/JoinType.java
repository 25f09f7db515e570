// Stand-in for the host framework (stubs/): join kind of a query (beans are read whole, so joins change nothing).
package pt.bratevex.dif.model.dataset;

/**
 * Join kind of a query. Beans are read with their associations, so a join changes nothing.
 */
public enum JoinType {
	NORMAL
}
