// Stand-in for the host framework (stubs/): HTTP helpers of the host.
package pt.bratevex.dif.utils.http;

import pt.bratevex.dif.startup.DIFSettings;

/**
 * HTTP helpers.
 */
public class HttpUtils {

	/** The application name (setting "application.name"). */
	public static String getApplicationTag() {
		return DIFSettings.get("application.name");
	}
}
