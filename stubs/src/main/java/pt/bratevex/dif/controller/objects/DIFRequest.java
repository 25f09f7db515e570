// Stand-in for the host framework (stubs/): the request of IDIFContext (parameters, REST action, JSON body, AJAX mode).

package pt.bratevex.dif.controller.objects;

import java.util.Map;
import java.util.TreeMap;

public class DIFRequest {

	private final boolean				ajaxMode;
	private final String				body;
	/** Live and mutable; keys are matched ignoring case. */
	private final Map<String, Object>	parameters	= new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
	private final RESTAction			restAction;

	public DIFRequest(Map<String, String[]> httpParameters, RESTAction restAction, String body, boolean ajaxMode) {
		for (Map.Entry<String, String[]> entry : httpParameters.entrySet()) {
			parameters.put(entry.getKey(), entry.getValue().length == 0 ? null : entry.getValue()[0]);
		}
		this.restAction = restAction;
		this.body = body;
		this.ajaxMode = ajaxMode;
	}

	/** Host member: the request body when it is not a form (a JSON body), else null. */
	public String getBody() {
		return body;
	}

	public Object getParameter(String id) {
		return parameters.get(id);
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public RESTAction getRestAction() {
		return restAction;
	}

	public boolean isAjaxMode() {
		return ajaxMode;
	}

	public boolean isComponentMode() {
		return false;
	}

	public boolean isEmbeddedMode() {
		return false;
	}

	public boolean isTemplateMode() {
		return false;
	}
}
