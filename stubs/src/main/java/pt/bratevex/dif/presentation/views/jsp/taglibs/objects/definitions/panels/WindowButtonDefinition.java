// Stand-in for the host framework (stubs/): a button of a window.
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels;

/**
 * A window button: submits a form (by form ID) or, without one, closes the window.
 */
public class WindowButtonDefinition {

	/** The form submitted, or null **/
	private String formToSubmit;

	/** The ID **/
	private String id;

	/** The label **/
	private String text;

	public WindowButtonDefinition(String id, String text, String formToSubmit) {
		this.id = id;
		this.text = text;
		this.formToSubmit = formToSubmit;
	}

	public String getFormToSubmit() {
		return formToSubmit;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

}
