// Stand-in for the host framework (stubs/): writes forms, windows and action links as plain HTML for the host script.
package pt.bratevex.dif.presentation.views.jsp.taglibs.webui;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.ActionItemObject;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.forms.FieldDefinition;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.forms.FormOnAJAXSubmitDefinition;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.forms.InputFileDefinition;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.WindowButtonDefinition;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.WindowDefinition;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.managers.FormManager;
import pt.bratevex.utils.common.StringUtils;

/**
 * Writes the HTML of forms, windows and action links following the conventions of the host script (dif.js).
 */
public class WebUIHTMLGenerator {

	/** The instance **/
	private static final WebUIHTMLGenerator INSTANCE = new WebUIHTMLGenerator();

	public static WebUIHTMLGenerator getInstance() {
		return INSTANCE;
	}

	/**
	 * @param tag the rendering context
	 * @param cssClass CSS class of the block
	 * @param align text alignment ("left", "right"...)
	 * @param unused1 not used by the stand-in
	 * @param unused2 not used by the stand-in
	 * @param actions the links
	 * @return a block with one link per action
	 */
	public String getActions(IDIF2TagExecutionContext tag, String cssClass, String align, boolean unused1, boolean unused2, List<ActionItemObject> actions) {
		StringBuilder html = new StringBuilder("<div class=\"difactions ").append(esc(StringUtils.nvl(cssClass, ""))).append("\"");
		if (StringUtils.isNotBlank(align))
			html.append(" style=\"text-align:").append(esc(align)).append("\"");
		html.append(">");
		for (ActionItemObject action: actions) {
			html.append("<a id=\"").append(esc(action.getId())).append("\" class=\"difaction difaction-").append(esc(action.getType().toLowerCase()))
					.append("\" title=\"").append(esc(action.getTitle())).append("\" href=\"")
					.append(esc(action.getUrl() != null ? action.getUrl() : "#")).append("\"");
			if (action.getJavascript() != null)
				html.append(" onclick=\"").append(esc(action.getJavascript())).append(" return false;\"");
			html.append(">").append(action.getText()).append("</a> ");
		}
		return html.append("</div>").toString();
	}

	/**
	 * Writes a form. An AJAX form (one with an on-AJAX-submit definition, or ajax = true) is sent by the host script as
	 * multipart to "ajax?stage=S&amp;event=&lt;formId&gt;&amp;_formsubmitted=&lt;formId&gt;"; a plain one posts to
	 * "page?stage=S" with a hidden "_formsubmitted".
	 * 
	 * @param tag the rendering context
	 * @param form the form definition
	 * @param content the HTML of the fields
	 * @param cssClass extra CSS class (or null)
	 * @param ajax sent by AJAX
	 * @param multipart sent as multipart (also when it has a file field)
	 * @param unused1 not used by the stand-in
	 * @param unused2 not used by the stand-in
	 * @param unused3 not used by the stand-in
	 * @return the form
	 */
	public StringBuffer getForm(IDIF2TagExecutionContext tag, FormManager form, String content, String cssClass, boolean ajax, boolean multipart,
			String unused1, String unused2, boolean unused3) {
		FormOnAJAXSubmitDefinition onSubmit = form.getOnAJAXSubmitJSCode();
		ajax = ajax || onSubmit != null;
		for (FieldDefinition field: form.getFields())
			multipart = multipart || field instanceof InputFileDefinition;

		StringBuffer html = new StringBuffer("<form id=\"").append(esc(form.getId())).append("\" name=\"").append(esc(form.getId()))
				.append("\" method=\"post\" class=\"").append(ajax ? "difajaxform" : "difform");
		if (StringUtils.isNotBlank(form.getLayout()))
			html.append(" difform-").append(esc(form.getLayout()));
		if (StringUtils.isNotBlank(cssClass))
			html.append(" ").append(esc(cssClass));
		html.append("\" data-stage=\"").append(esc(form.getStageID())).append("\"");
		if (multipart)
			html.append(" enctype=\"multipart/form-data\"");
		if (!ajax)
			html.append(" action=\"page?stage=").append(esc(form.getStageID())).append("\"");
		attribute(html, "data-confirm", form.getConfirmationMessage());
		attribute(html, "data-mask", form.getSubmitMaskText());
		if (form.isValidationFunction())
			html.append(" data-validate=\"true\"");
		if (onSubmit != null) {
			attribute(html, "data-onsuccess", onSubmit.getJsCode());
			attribute(html, "data-resultvar", onSubmit.getResultVarName());
			if (!onSubmit.isOnSuccessOnly())
				html.append(" data-always=\"true\"");
		}
		html.append(">");
		if (!ajax)
			html.append("<input type=\"hidden\" name=\"_formsubmitted\" value=\"").append(esc(form.getId())).append("\"/>");
		html.append(content);
		if (!form.isNoActions() && !form.isReadonly())
			html.append("<div class=\"difformactions\"><button type=\"submit\">").append(esc(StringUtils.nvl(tag.getTagMessage("submit"), "Submit")))
					.append("</button></div>");
		return html.append("</form>");
	}

	/**
	 * @param tag the rendering context
	 * @param form the form
	 * @param text the HTML text
	 * @param cssClass extra CSS class (or null)
	 * @param unused not used by the stand-in
	 * @return a text block of a form
	 */
	public String getFormText(IDIF2TagExecutionContext tag, FormManager form, String text, String cssClass, boolean unused) {
		return "<div class=\"difformtext" + (StringUtils.isNotBlank(cssClass) ? " " + esc(cssClass) : "") + "\">" + text + "</div>";
	}

	/**
	 * Writes a window as a &lt;dialog class="difwindow"&gt;; the host script defines funcX() and extvar_funcX for it.
	 * 
	 * @param tag the rendering context
	 * @param window the window
	 * @param content the HTML of the body
	 * @param width CSS width (or null)
	 * @param height CSS height (or null)
	 * @return the window
	 */
	public String getWindow(IDIF2TagExecutionContext tag, WindowDefinition window, String content, String width, String height) {
		String func = "extvar_func" + window.getId();
		StringBuilder html = new StringBuilder("<dialog id=\"").append(esc(window.getId())).append("\" class=\"difwindow\"");
		if (width != null || height != null)
			html.append(" style=\"").append(width != null ? "width:" + esc(width) + ";" : "").append(height != null ? "height:" + esc(height) + ";" : "")
					.append("\"");
		html.append("><div class=\"difwindowtitle\">").append(esc(StringUtils.nvl(window.getTitle(), ""))).append("</div>");
		html.append("<div class=\"difwindowbody\">").append(content).append("</div><div class=\"difwindowbuttons\">");
		for (WindowButtonDefinition button: window.getButtons().values())
			html.append("<button type=\"button\" id=\"").append(esc(window.getId() + "_" + button.getId())).append("\" onclick=\"")
					.append(button.getFormToSubmit() != null ? "DIF.submitForm('" + esc(button.getFormToSubmit()) + "')" : func + ".close()").append("\">")
					.append(esc(button.getText())).append("</button> ");
		return html.append("</div></dialog>").toString();
	}

	/**
	 * Appends name="value" when the value is not blank.
	 */
	private static void attribute(StringBuffer html, String name, String value) {
		if (StringUtils.isNotBlank(value))
			html.append(" ").append(name).append("=\"").append(esc(value)).append("\"");
	}

	/**
	 * @return the value escaped for HTML
	 */
	private static String esc(String value) {
		return StringEscapeUtils.escapeHtml(value);
	}

}
