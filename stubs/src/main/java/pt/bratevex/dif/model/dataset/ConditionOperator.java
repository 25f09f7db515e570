// Stand-in for the host framework (stubs/): how the filters of a filter set combine.
package pt.bratevex.dif.model.dataset;

/**
 * How the filters of a filter set combine.
 */
public enum ConditionOperator {
	AND,
	OR
}
