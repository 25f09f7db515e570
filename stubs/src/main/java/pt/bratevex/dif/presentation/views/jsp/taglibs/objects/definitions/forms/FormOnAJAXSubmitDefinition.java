// Stand-in for the host framework (stubs/): JavaScript run when an AJAX form's answer arrives.
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.forms;

/**
 * Code run after an AJAX form submission, with the answer in the variable named resultVarName.
 */
public class FormOnAJAXSubmitDefinition {

	/** The code **/
	private String jsCode;

	/** Run only when the answer is a success **/
	private boolean onSuccessOnly;

	/** Name of the variable holding the answer **/
	private String resultVarName;

	public FormOnAJAXSubmitDefinition(String jsCode, String resultVarName, boolean onSuccessOnly) {
		this.jsCode = jsCode;
		this.resultVarName = resultVarName;
		this.onSuccessOnly = onSuccessOnly;
	}

	public String getJsCode() {
		return jsCode;
	}

	public String getResultVarName() {
		return resultVarName;
	}

	public boolean isOnSuccessOnly() {
		return onSuccessOnly;
	}

}
