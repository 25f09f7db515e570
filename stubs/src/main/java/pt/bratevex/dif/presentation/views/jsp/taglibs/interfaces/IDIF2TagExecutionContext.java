// Stand-in for the host framework (stubs/): what HTML generators need from the tag (or AJAX answer) they render for.
package pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces;

import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.objects.contributions.DocumentContributions;
import pt.bratevex.dif.presentation.views.jsp.taglibs.webui.WebUIJavascriptAPI;

/**
 * Rendering context: page-scoped scratch pad, the stage's messages, the JavaScript contributions and the JS API.
 */
public interface IDIF2TagExecutionContext {

	/**
	 * @return the contributions collected while rendering
	 */
	DocumentContributions getContributions();

	/**
	 * @return state shared by the tags of one page
	 */
	Map<String, Object> getScratchPad();

	/**
	 * @return the ID of the stage being rendered (AJAX requests and forms are sent to it)
	 */
	String getStageID();

	/**
	 * @param key the message key
	 * @return the current stage's message, or null
	 */
	String getTagMessage(String key);

	/**
	 * @return the JavaScript API
	 */
	WebUIJavascriptAPI getWebUIJavascriptAPI();

}
