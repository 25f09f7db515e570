// Stand-in for the host framework (stubs/): JavaScript run when an AJAX request answers.
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions;

/**
 * An action of an AJAX request, run when its answer arrives.
 */
public class AJAXRequestActionDefinition {

	/** The code **/
	private String content;

	/**
	 * @param request the request it was built for
	 * @param event the event name ("Success": the stand-in runs actions on success only)
	 * @param type the kind of action (JavaScript only)
	 * @param content the code
	 * @param unused1 not used by the stand-in
	 * @param unused2 not used by the stand-in
	 */
	public AJAXRequestActionDefinition(AJAXRequestDefinition request, String event, AJAXRequestActionType type, String content, String unused1,
			String unused2) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

}
