// Stand-in for the host framework (stubs/): a dataset of one mapped entity, read and written through Hibernate.
package pt.bratevex.dif.model.dataset;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.utils.common.NumericUtils;

/**
 * A dataset of one mapped entity (Long ids), read and written through Hibernate with a session (and transaction) per
 * call. Queries load the entity's rows with their associations and run in memory.
 *
 * @param <T> the entity class
 */
public class HibernateDataSet<T> extends AbstractDataSet<T> {

	private final Class<T> entityClass;

	public HibernateDataSet(Class<T> entityClass) {
		this.entityClass = entityClass;
	}

	@Override
	public T newBean() throws DataSetException {
		try {
			return entityClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new DataSetException("Cannot create a " + entityClass.getSimpleName() + ": " + e.getMessage(), e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<T> getData() throws DataSetException {
		Session session = DIFRepositoryFactory.getSession();
		try {
			return session.createCriteria(entityClass).list();
		} catch (RuntimeException e) {
			throw new DataSetException("Cannot read " + entityClass.getSimpleName() + ": " + reason(e), e);
		} finally {
			session.close();
		}
	}

	@Override
	public T get(String id) throws DataSetException {
		Long key = NumericUtils.toLong(id);
		if (key == null)
			return null;
		Session session = DIFRepositoryFactory.getSession();
		try {
			return entityClass.cast(session.get(entityClass, key));
		} catch (RuntimeException e) {
			throw new DataSetException("Cannot read " + entityClass.getSimpleName() + " " + id + ": " + reason(e), e);
		} finally {
			session.close();
		}
	}

	@Override
	public T insert(T bean) throws DataSetException {
		return write("insert", bean, null);
	}

	@Override
	public T update(T bean) throws DataSetException {
		return write("update", bean, null);
	}

	@Override
	public void delete(String id) throws DataSetException {
		Long key = NumericUtils.toLong(id);
		if (key != null)
			write("delete", null, key);
	}

	/** Runs one change in its own session and transaction. */
	private T write(String action, T bean, Serializable id) throws DataSetException {
		Session session = DIFRepositoryFactory.getSession();
		Transaction transaction = null;
		try {
			transaction = session.beginTransaction();
			if ("insert".equals(action))
				session.save(bean);
			else if ("update".equals(action))
				session.update(bean);
			else {
				Object entity = session.get(entityClass, id);
				if (entity != null)
					session.delete(entity);
			}
			transaction.commit();
			return bean;
		} catch (RuntimeException e) {
			if (transaction != null && transaction.isActive())
				transaction.rollback();
			throw new DataSetException("Cannot " + action + " " + entityClass.getSimpleName() + ": " + reason(e), e);
		} finally {
			session.close();
		}
	}

	/** The message of the deepest cause (e.g. the database's own). */
	private static String reason(Throwable e) {
		while (e.getCause() != null)
			e = e.getCause();
		return e.getMessage();
	}
}
