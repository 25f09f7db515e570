// Stand-in for the host framework (stubs/): a calculated grid column (HTML computed per row).
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import pt.bratevex.utils.common.BeanUtils;
import pt.bratevex.utils.common.IBeanAttributes;

/**
 * A calculated column of a JSONResponseDataSetGrid: its value (HTML) is computed from the row bean.
 */
public abstract class AbstractCalcField {

	/**
	 * @return the attribute the column sorts by, or null when not sortable
	 */
	public abstract String getOrderByField();

	/**
	 * @param record the row bean
	 * @param calcFieldID the column ID it was registered with
	 * @return the HTML of the cell
	 */
	public abstract String getValue(Object record, String calcFieldID);

	/**
	 * Reads a (dotted) attribute path of a bean: its getters, or getAttributeAsString for an IBeanAttributes that has
	 * no such getter.
	 * 
	 * @param bean the bean
	 * @param path the path, e.g. "dataConsentUser.userId"
	 * @return the value, or null
	 */
	public static Object readAttribute(Object bean, String path) {
		Object value = null;
		try {
			value = BeanUtils.getAttribute(bean, path);
		}
		catch (Exception e) {
			value = null;
		}
		if (value == null && bean instanceof IBeanAttributes)
			value = ((IBeanAttributes) bean).getAttributeAsString(path);
		return value;
	}

}
