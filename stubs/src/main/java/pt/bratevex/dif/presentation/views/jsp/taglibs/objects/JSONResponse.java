// Stand-in for the host framework (stubs/): the answer of an AJAX request or AJAX form submission.
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;

/**
 * Answer <code>{"success", "message", "items": {key: value}, "refresh": [{"id", "html"}], "js"}</code>. The host script
 * replaces the content of each refreshed element, then runs "js" (the JavaScript contributions shipped).
 */
public class JSONResponse implements IJSONResponse {

	/** Items **/
	private Map<String, Object> items = new LinkedHashMap<String, Object>();

	/** JavaScript to run **/
	private StringBuilder javaScript = new StringBuilder();

	/** Message for the user (or null) **/
	private String message;

	/** New HTML content by element ID **/
	private Map<String, String> refresh = new LinkedHashMap<String, String>();

	/** Success **/
	private boolean success;

	public JSONResponse(boolean success) {
		this(success, null);
	}

	public JSONResponse(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public JSONResponse addItem(String key, Object value) {
		items.put(key, value);
		return this;
	}

	/**
	 * Ships the JavaScript contributions collected by a rendering context.
	 * 
	 * @param tag the context
	 * @return this
	 */
	public JSONResponse addJSContribs(IDIF2TagExecutionContext tag) {
		javaScript.append(tag.getContributions().toJavaScript());
		return this;
	}

	public JSONResponse addRefreshComponent(String componentID, String html) {
		refresh.put(componentID, html);
		return this;
	}

	@Override
	public String toJSON(IDIFContext context) {
		JSONArray components = new JSONArray();
		for (Map.Entry<String, String> entry: refresh.entrySet())
			components.put(new JSONObject().put("id", entry.getKey()).put("html", entry.getValue()));
		JSONObject itemsJSON = new JSONObject();
		for (Map.Entry<String, Object> entry: items.entrySet())
			itemsJSON.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
		return new JSONObject().put("success", success).put("message", message == null ? JSONObject.NULL : message).put("items", itemsJSON)
				.put("refresh", components).put("js", javaScript.toString()).toString();
	}

}
