// Stand-in for the host framework (stubs/): base of the datasets, queried in memory by Query.
package pt.bratevex.dif.model.dataset;

import java.util.Collection;

/**
 * Base of the datasets: subclasses give their beans, {@link Query} filters and sorts them in memory. Read-only
 * unless a subclass overrides insert/update/delete.
 *
 * @param <T> the bean type
 */
public abstract class AbstractDataSet<T> implements IDataSet<T> {

	/** All the beans of the dataset. */
	public abstract Collection<T> getData() throws DataSetException;

	@Override
	public Query<T> query() {
		return new Query<T>(this);
	}

	/** The bean whose "id" attribute equals the given id. */
	@Override
	public T get(String id) throws DataSetException {
		return query().equals("id", id).singleValue();
	}

	@Override
	public T newBean() throws DataSetException {
		throw new DataSetException(getClass().getSimpleName() + " is read-only");
	}

	@Override
	public T insert(T bean) throws DataSetException {
		throw new DataSetException(getClass().getSimpleName() + " is read-only");
	}

	@Override
	public T update(T bean) throws DataSetException {
		throw new DataSetException(getClass().getSimpleName() + " is read-only");
	}

	@Override
	public void delete(String id) throws DataSetException {
		throw new DataSetException(getClass().getSimpleName() + " is read-only");
	}
}
