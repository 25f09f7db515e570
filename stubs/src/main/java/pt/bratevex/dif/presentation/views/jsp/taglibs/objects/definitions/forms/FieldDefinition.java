// Stand-in for the host framework (stubs/): base of the plain form fields (hidden, file).
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.forms;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.managers.FormManager;

/**
 * A form field written as an &lt;input&gt; whose name and ID are the field ID.
 */
public abstract class FieldDefinition {

	/** The form **/
	protected FormManager form;

	/** The field ID (also the parameter name) **/
	protected String id;

	protected FieldDefinition(FormManager form) {
		this.form = form;
	}

	/**
	 * @param tag the rendering context
	 * @param form the form
	 * @param insideFormText not used by the stand-in
	 * @return the HTML of the field
	 */
	public String generateFullHTML(IDIF2TagExecutionContext tag, FormManager form, boolean insideFormText) {
		String input = "<input type=\"" + getHTMLType() + "\" id=\"" + esc(id) + "\" name=\"" + esc(id) + "\"" + (form.isReadonly() ? " disabled" : "")
				+ "/>";
		if ("hidden".equals(getHTMLType()))
			return input;
		String label = tag.getTagMessage(id);
		return "<div class=\"difformfield\">" + (label == null ? "" : "<label for=\"" + esc(id) + "\">" + label + "</label> ") + input + "</div>";
	}

	/**
	 * @return the type attribute of the input
	 */
	protected abstract String getHTMLType();

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param value a value
	 * @return the value escaped for an HTML attribute
	 */
	protected static String esc(String value) {
		return StringEscapeUtils.escapeHtml(value);
	}

}
