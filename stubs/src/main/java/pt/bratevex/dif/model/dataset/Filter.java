// Stand-in for the host framework (stubs/): one condition on a bean attribute.
package pt.bratevex.dif.model.dataset;

import pt.bratevex.utils.common.BeanUtils;
import pt.bratevex.utils.common.StringUtils;

/**
 * One condition on a bean attribute path. Values are compared by their string form (Boolean "true", Long "12").
 */
public class Filter {

	private final String attribute;

	private final FilterType type;

	private final String value;

	public Filter(String attribute, FilterType type, String value) {
		this.attribute = attribute;
		this.type = type;
		this.value = value;
	}

	public String getAttribute() {
		return attribute;
	}

	public FilterType getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	/** Whether the bean passes this filter. */
	public boolean matches(Object bean) {
		String actual = StringUtils.toStringOrNull(BeanUtils.getAttribute(bean, attribute));
		if (type == FilterType.LIKE) {
			String wanted = StringUtils.nvl(value, "").replace("%", "").toLowerCase();
			return actual != null && actual.toLowerCase().contains(wanted);
		}
		return value == null ? actual == null : value.equals(actual);
	}
}
