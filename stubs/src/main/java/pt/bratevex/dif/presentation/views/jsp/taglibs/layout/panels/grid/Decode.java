// Stand-in for the host framework (stubs/): a calculated column showing the label of an attribute's value.
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Shows the label mapped to the value of an attribute (the value itself when it has no label).
 */
public class Decode extends AbstractCalcField {

	/** The attribute **/
	private String attribute;

	/** Labels by value **/
	private Map<String, String> labels;

	public Decode(String attribute, Map<String, String> labels) {
		this.attribute = attribute;
		this.labels = labels;
	}

	@Override
	public String getOrderByField() {
		return attribute;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		Object value = readAttribute(record, attribute);
		if (value == null)
			return "";
		String label = labels.get(value.toString());
		return label != null ? label : StringEscapeUtils.escapeHtml(value.toString());
	}

}
