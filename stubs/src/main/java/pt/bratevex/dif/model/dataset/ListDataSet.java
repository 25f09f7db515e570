// Stand-in for the host framework (stubs/): a dataset over a list of beans, keyed by one attribute.
package pt.bratevex.dif.model.dataset;

import java.util.List;

import pt.bratevex.utils.common.BeanUtils;
import pt.bratevex.utils.common.StringUtils;

/**
 * A dataset over a list of beans, keyed by one attribute path (read-only; the bean class only types it).
 *
 * @param <T> the bean type
 */
public class ListDataSet<T> extends AbstractDataSet<T> {

	private final List<T> data;

	private final String keyAttribute;

	public ListDataSet(Class<T> beanClass, String keyAttribute, List<T> data) {
		this.keyAttribute = keyAttribute;
		this.data = data;
	}

	@Override
	public List<T> getData() {
		return data;
	}

	/** The first bean whose key attribute equals the key, null when absent. */
	@Override
	public T get(String key) {
		for (T bean : data)
			if (key != null && key.equals(StringUtils.toStringOrNull(BeanUtils.getAttribute(bean, keyAttribute))))
				return bean;
		return null;
	}
}
