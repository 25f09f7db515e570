// Stand-in for the host framework (stubs/): filters combined by AND or OR.
package pt.bratevex.dif.model.dataset;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters combined by AND or OR. An empty set lets every bean pass.
 */
public class FilterSet {

	private final List<Filter> filters = new ArrayList<Filter>();

	private final ConditionOperator operator;

	public FilterSet(ConditionOperator operator) {
		this.operator = operator;
	}

	public FilterSet addFilter(Filter filter) {
		filters.add(filter);
		return this;
	}

	public FilterSet equals(String attribute, String value) {
		return addFilter(new Filter(attribute, FilterType.EQUALS, value));
	}

	public FilterSet like(String attribute, String value) {
		return addFilter(new Filter(attribute, FilterType.LIKE, value));
	}

	/** Whether the bean passes the set: OR stops at the first match, AND at the first miss. */
	public boolean matches(Object bean) {
		boolean or = operator == ConditionOperator.OR;
		for (Filter filter : filters)
			if (filter.matches(bean) == or)
				return or;
		return !or || filters.isEmpty();
	}
}
