// Stand-in for the host framework (stubs/): number parsing.
package pt.bratevex.utils.common;

/**
 * Number parsing.
 */
public class NumericUtils {

	/** The value as a Long, null when blank or not a number. */
	public static Long toLong(String value) {
		try {
			return StringUtils.isBlank(value) ? null : Long.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
