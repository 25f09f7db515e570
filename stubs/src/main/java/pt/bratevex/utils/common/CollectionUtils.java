// Stand-in for the host framework (stubs/): collection helpers.
package pt.bratevex.utils.common;

import java.util.List;

/**
 * Collection helpers.
 */
public class CollectionUtils {

	/** The items joined by the separator ("" for null). */
	public static String listToSeparatedString(List<String> list, String separator) {
		return list == null ? "" : String.join(separator, list);
	}
}
