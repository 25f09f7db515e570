// Stand-in for the host framework (stubs/): JSON helpers of the host (org.json).
package pt.bratevex.dif.utils.http;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON helpers.
 */
public class JSONUtils {

	/** The entries of a JSON object (empty for a blank string); a malformed string raises a JSONException. */
	public static Map<String, Object> jsonToMap(String json) {
		if (json == null || json.trim().isEmpty())
			return new LinkedHashMap<String, Object>();
		return new JSONObject(json).toMap();
	}
}
