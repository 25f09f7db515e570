// Stand-in for the host framework (stubs/): null-safe string helpers.
package pt.bratevex.utils.common;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

	public static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}

	/** The value, or the default when the value is null. */
	public static String nvl(String value, String defaultIfNull) {
		return value == null ? defaultIfNull : value;
	}

	/** The object's string form, null for null. */
	public static String toStringOrNull(Object value) {
		return value == null ? null : value.toString();
	}

	/** Substring clipped to the value's bounds; null for null. */
	public static String substring(String value, int start, int end) {
		if (value == null)
			return null;
		int from = Math.max(0, Math.min(start, value.length()));
		return value.substring(from, Math.max(from, Math.min(end, value.length())));
	}
}
