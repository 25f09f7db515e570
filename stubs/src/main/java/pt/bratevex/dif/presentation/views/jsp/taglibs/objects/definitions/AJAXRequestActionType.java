// Stand-in for the host framework (stubs/): what an AJAX request action does.
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions;

/**
 * Kinds of AJAX request actions.
 */
public enum AJAXRequestActionType {
	/** Runs the action's content as JavaScript, with the answer in variable "result" **/
	JAVA_SCRIPT_CONTENT
}
