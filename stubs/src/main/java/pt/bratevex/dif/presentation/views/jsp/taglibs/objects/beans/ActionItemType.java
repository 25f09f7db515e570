// Stand-in for the host framework (stubs/): the kind of an action link (gives its CSS class).
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans;

/**
 * Kinds of action links.
 */
public enum ActionItemType {
	EDIT, NO, YES
}
