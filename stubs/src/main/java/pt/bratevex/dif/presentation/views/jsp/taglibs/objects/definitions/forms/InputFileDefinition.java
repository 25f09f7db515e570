// Stand-in for the host framework (stubs/): a file upload form field.
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.forms;

import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.managers.FormManager;

/**
 * A file field, labelled with the stage message of the field ID. A form with one is sent as multipart.
 */
public class InputFileDefinition extends FieldDefinition {

	public InputFileDefinition(FormManager form) {
		super(form);
	}

	@Override
	protected String getHTMLType() {
		return "file";
	}

}
