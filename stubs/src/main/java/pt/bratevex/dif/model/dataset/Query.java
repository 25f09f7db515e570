// Stand-in for the host framework (stubs/): the one query engine, filtering and sorting a dataset's beans in memory.
package pt.bratevex.dif.model.dataset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pt.bratevex.utils.common.BeanUtils;

/**
 * Query over the beans of a dataset, run in memory: every filter and filter set must pass, then the sorts apply in
 * the order given. Attribute paths are dotted bean paths; values are compared by their string form.
 *
 * @param <T> the bean type
 */
public class Query<T> {

	private final AbstractDataSet<T> dataSet;

	private final List<FilterSet> filters = new ArrayList<FilterSet>();

	private final List<Sort> sorts = new ArrayList<Sort>();

	public Query(AbstractDataSet<T> dataSet) {
		this.dataSet = dataSet;
	}

	public Query<T> addFilter(Filter filter) {
		filters.add(new FilterSet(ConditionOperator.AND).addFilter(filter));
		return this;
	}

	/** Adds a filter set (e.g. OR of several like conditions) and returns it for filling. */
	public FilterSet addFilterSet(ConditionOperator operator) {
		FilterSet filterSet = new FilterSet(operator);
		filters.add(filterSet);
		return filterSet;
	}

	/** Accepted for compatibility: beans are read whole, associations included. */
	public Query<T> addJoin(Object relation, JoinType joinType) {
		return this;
	}

	public Query<T> addSort(Sort sort) {
		sorts.add(sort);
		return this;
	}

	public Query<T> equals(String attribute, String value) {
		return addFilter(new Filter(attribute, FilterType.EQUALS, value));
	}

	public Query<T> like(String attribute, String value) {
		return addFilter(new Filter(attribute, FilterType.LIKE, value));
	}

	public Query<T> sortBy(String attribute) {
		return sortBy(attribute, SortMode.ASCENDING);
	}

	public Query<T> sortBy(String attribute, SortMode mode) {
		return addSort(new Sort(mode, attribute));
	}

	/** The matching beans, sorted. */
	public List<T> asList() throws DataSetException {
		List<T> result = new ArrayList<T>();
		for (T bean : dataSet.getData())
			if (passes(bean))
				result.add(bean);
		if (!sorts.isEmpty())
			Collections.sort(result, new Comparator<T>() {

				@Override
				public int compare(T first, T second) {
					for (Sort sort : sorts) {
						int order = compareValues(BeanUtils.getAttribute(first, sort.getAttribute()),
								BeanUtils.getAttribute(second, sort.getAttribute()));
						if (order != 0)
							return sort.getMode() == SortMode.DESCENDING ? -order : order;
					}
					return 0;
				}
			});
		return result;
	}

	public long count() throws DataSetException {
		return asList().size();
	}

	/** The first matching bean after sorting, null when none. */
	public T singleValue() throws DataSetException {
		List<T> result = asList();
		return result.isEmpty() ? null : result.get(0);
	}

	/** Gives the matching beans to the processor, a page of {@link IListProcessor#getFetchPageSize()} at a time. */
	public void processList(IListProcessor<T> processor) throws DataSetException {
		List<T> result = asList();
		Integer pageSize = processor.getFetchPageSize();
		int size = pageSize == null || pageSize < 1 ? Math.max(1, result.size()) : pageSize;
		try {
			for (int start = 0; start < result.size(); start += size)
				processor.processAllRecords(new ArrayList<T>(result.subList(start, Math.min(result.size(), start + size))));
		} catch (Exception e) {
			throw new DataSetException("List processing failed: " + e.getMessage(), e);
		}
	}

	private boolean passes(T bean) {
		for (FilterSet filterSet : filters)
			if (!filterSet.matches(bean))
				return false;
		return true;
	}

	/** Nulls first; same-class Comparables (numbers, dates, strings) naturally; else by string form. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static int compareValues(Object first, Object second) {
		if (first == null || second == null)
			return first == null ? (second == null ? 0 : -1) : 1;
		if (first instanceof Comparable && first.getClass() == second.getClass())
			return ((Comparable) first).compareTo(second);
		return first.toString().compareTo(second.toString());
	}
}
