// Stand-in for the host framework (stubs/): a set of beans that can be queried and changed.
package pt.bratevex.dif.model.dataset;

/**
 * A set of beans that can be queried and changed.
 *
 * @param <T> the bean type
 */
public interface IDataSet<T> {

	/** A fresh query over the beans. */
	Query<T> query();

	/** The bean with this id (key), null when absent. */
	T get(String id) throws DataSetException;

	/** Host member: a new, not yet stored bean of the dataset's class (for the grids' inserts). */
	T newBean() throws DataSetException;

	/** Stores a new bean; returns it with its generated id. */
	T insert(T bean) throws DataSetException;

	/** Stores the changes of a bean; returns it. */
	T update(T bean) throws DataSetException;

	/** Deletes the bean with this id (key). */
	void delete(String id) throws DataSetException;
}
