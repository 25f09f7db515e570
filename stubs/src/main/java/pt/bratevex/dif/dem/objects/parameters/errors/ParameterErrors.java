// Stand-in for the host framework (stubs/): the parameter errors of one request, by lower-case parameter id.

package pt.bratevex.dif.dem.objects.parameters.errors;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParameterErrors {

	private final Map<String, String> errors = new LinkedHashMap<String, String>();

	/** Host member: records an error (the first one per parameter is kept). */
	public void addError(String parameterID, String message) {
		errors.putIfAbsent(parameterID.toLowerCase(), message);
	}

	public void discardErrors(String parameterID) {
		errors.remove(parameterID.toLowerCase());
	}

	/** Host member: parameter id -> message, for views. */
	public Map<String, String> getErrors() {
		return errors;
	}

	public boolean hasErrors() {
		return !errors.isEmpty();
	}
}
