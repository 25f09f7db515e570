// Stand-in for the host framework (stubs/): the definition of a form written by WebUIHTMLGenerator.getForm.
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.managers;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.forms.FieldDefinition;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.forms.FormOnAJAXSubmitDefinition;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.WindowDefinition;

/**
 * A form: its ID (also its name and the submitted form ID), the stage it is sent to and its options.
 */
public class FormManager {

	/** Confirmation asked before submitting (or null) **/
	private String confirmationMessage;

	/** The window holding the form (or null) **/
	private WindowDefinition dialog;

	/** Fields added **/
	private List<FieldDefinition> fields = new ArrayList<FieldDefinition>();

	/** The form ID **/
	private String id;

	/** Layout name (a CSS class "difform-&lt;layout&gt;") **/
	private String layout;

	/** No submit button **/
	private boolean noActions;

	/** Code run on the AJAX answer (or null: a plain form) **/
	private FormOnAJAXSubmitDefinition onAJAXSubmit;

	/** Fields disabled **/
	private boolean readonly;

	/** The stage the form is sent to **/
	private String stageID;

	/** Text shown while submitting (or null) **/
	private String submitMaskText;

	/** Browser validation before submitting **/
	private boolean validationFunction;

	public FormManager(IDIF2TagExecutionContext tag, String id) {
		this.id = id;
		this.stageID = tag.getStageID();
	}

	public void addFieldToForm(FieldDefinition field) {
		fields.add(field);
	}

	public String getConfirmationMessage() {
		return confirmationMessage;
	}

	public List<FieldDefinition> getFields() {
		return fields;
	}

	public String getId() {
		return id;
	}

	public String getLayout() {
		return layout;
	}

	public FormOnAJAXSubmitDefinition getOnAJAXSubmitJSCode() {
		return onAJAXSubmit;
	}

	public String getStageID() {
		return stageID;
	}

	public String getSubmitMaskText() {
		return submitMaskText;
	}

	public boolean isNoActions() {
		return noActions;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public boolean isValidationFunction() {
		return validationFunction;
	}

	public void setConfirmationMessage(String confirmationMessage) {
		this.confirmationMessage = confirmationMessage;
	}

	public void setDialog(WindowDefinition dialog) {
		this.dialog = dialog;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public void setNoActions(boolean noActions) {
		this.noActions = noActions;
	}

	public void setOnAJAXSubmitJSCode(FormOnAJAXSubmitDefinition onAJAXSubmit) {
		this.onAJAXSubmit = onAJAXSubmit;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public void setSubmitMaskText(String submitMaskText) {
		this.submitMaskText = submitMaskText;
	}

	public void setValidationFunction(boolean validationFunction) {
		this.validationFunction = validationFunction;
	}

}
