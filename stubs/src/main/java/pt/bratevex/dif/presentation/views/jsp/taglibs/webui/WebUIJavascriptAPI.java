// Stand-in for the host framework (stubs/): JavaScript contributions for AJAX requests, "show more" and info tips.
package pt.bratevex.dif.presentation.views.jsp.taglibs.webui;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.ScriptletScope;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.AJAXRequestDefinition;

/**
 * The JavaScript API: each method returns contributions calling the host script (dif.js).
 */
public class WebUIJavascriptAPI {

	/** The instance **/
	private static final WebUIJavascriptAPI INSTANCE = new WebUIJavascriptAPI();

	public static WebUIJavascriptAPI getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the implementation (this instance)
	 */
	public WebUIJavascriptAPI getAPIImpl() {
		return this;
	}

	/**
	 * Defines <code>&lt;id&gt;func(params)</code>: calls the stage event with the params, then (on success) runs the
	 * success action with the answer in "result".
	 * 
	 * @param tag the rendering context
	 * @param request the request
	 * @return the contribution
	 */
	public List<IDocumentContribution> getAJAXRequest(IDIF2TagExecutionContext tag, AJAXRequestDefinition request) {
		String onSuccess = request.getSuccessAction() == null ? "" : request.getSuccessAction().getContent();
		String js = "window." + request.getId() + "func = function (params) {\n  DIF.ajax(" + JSONObject.quote(request.getStage()) + ", "
				+ JSONObject.quote(request.getEvent()) + ", params, function (result) {\n" + onSuccess + "\n  });\n};";
		return list(new JavaScriptDocumentContribution("ajaxRequest_" + request.getId()), js);
	}

	/**
	 * @param tag the rendering context
	 * @param targetElementID the element
	 * @param text the tip (null: none)
	 * @param position not used by the stand-in (the browser places the tip)
	 * @param unused not used by the stand-in
	 * @return the contribution
	 */
	public List<IDocumentContribution> getInfoTip(IDIF2TagExecutionContext tag, String targetElementID, String text, String position, boolean unused) {
		if (text == null)
			return new ArrayList<IDocumentContribution>();
		return list(new JavaScriptDocumentContribution(ScriptletScope.ON_LOAD, null),
				"DIF.infoTip(" + JSONObject.quote(targetElementID) + ", " + JSONObject.quote(text) + ");");
	}

	/**
	 * Long ".only-so-big" blocks get a "more" / "less" toggle.
	 * 
	 * @param tag the rendering context
	 * @return the contribution
	 */
	public List<IDocumentContribution> getShowMoreFeature(IDIF2TagExecutionContext tag) {
		return list(new JavaScriptDocumentContribution("showMoreFeature"), "DIF.showMore();");
	}

	/**
	 * @return a list with the contribution holding the code
	 */
	private List<IDocumentContribution> list(JavaScriptDocumentContribution contribution, String js) {
		contribution.addJavaScriptSnippet(js);
		List<IDocumentContribution> result = new ArrayList<IDocumentContribution>();
		result.add(contribution);
		return result;
	}

}
