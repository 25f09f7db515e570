// Stand-in for the host framework (stubs/): a hidden form field.
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.forms;

import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.managers.FormManager;

/**
 * A hidden field.
 */
public class InputHiddenDefinition extends FieldDefinition {

	public InputHiddenDefinition(FormManager form) {
		super(form);
	}

	@Override
	protected String getHTMLType() {
		return "hidden";
	}

}
