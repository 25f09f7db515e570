// Stand-in for the host framework (stubs/): date formatting.
package pt.bratevex.utils.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting.
 */
public class DateUtils {

	/** "yyyy-MM-dd HH:mm", or "" for null. */
	public static String simpleDateTimeToString(Date date) {
		return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}
}
