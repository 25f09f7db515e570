// Stand-in for the host framework (stubs/): one row of an SQL dataset, by lower-case column name.
package pt.bratevex.dif.model.sql;

import java.util.HashMap;

import pt.bratevex.utils.common.BeanUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.common.IBeanAttributes;

/**
 * One row of an SQL dataset: column values by lower-case column label.
 */
public class GenericBeanAttributes extends HashMap<String, Object> implements IBeanAttributes {

	private static final long serialVersionUID = 1L;

	@Override
	public String getAttributeAsString(String attributePath) {
		return StringUtils.toStringOrNull(BeanUtils.getAttribute(this, attributePath));
	}
}
