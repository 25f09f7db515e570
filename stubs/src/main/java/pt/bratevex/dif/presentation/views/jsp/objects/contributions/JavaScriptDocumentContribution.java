// Stand-in for the host framework (stubs/): a JavaScript contribution made of snippets.
package pt.bratevex.dif.presentation.views.jsp.objects.contributions;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;

/**
 * JavaScript added to the page by a tag, a grid calculated field or the JS API.
 */
public class JavaScriptDocumentContribution implements IDocumentContribution {

	/** The code **/
	private StringBuilder code = new StringBuilder();

	/** When the code runs **/
	private ScriptletScope scope = ScriptletScope.ON_LOAD;

	/** Unique ID (null: may repeat) **/
	private String uniqueID;

	public JavaScriptDocumentContribution(ScriptletScope scope, String javaScript) {
		this.scope = scope;
		addJavaScriptSnippet(javaScript);
	}

	public JavaScriptDocumentContribution(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	public void addJavaScriptSnippet(String javaScript) {
		if (javaScript != null)
			code.append(javaScript).append("\n");
	}

	@Override
	public String getJavaScript() {
		return code.toString();
	}

	@Override
	public String getUniqueID() {
		return uniqueID;
	}

	public JavaScriptDocumentContribution setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
		return this;
	}

}
