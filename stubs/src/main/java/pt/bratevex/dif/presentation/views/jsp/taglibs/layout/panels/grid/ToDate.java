// Stand-in for the host framework (stubs/): a calculated column showing a date attribute.
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.text.SimpleDateFormat;
import java.util.Date;

import pt.bratevex.utils.common.DateUtils;

/**
 * Shows a date attribute as a date, or a date and time.
 */
public class ToDate extends AbstractCalcField {

	/** The attribute **/
	private String attribute;

	/** Show the time too **/
	private boolean withTime;

	public ToDate(String attribute, boolean withTime) {
		this.attribute = attribute;
		this.withTime = withTime;
	}

	@Override
	public String getOrderByField() {
		return attribute;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		Object value = readAttribute(record, attribute);
		if (!(value instanceof Date))
			return value == null ? "" : value.toString();
		return withTime ? DateUtils.simpleDateTimeToString((Date) value) : new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
	}

}
