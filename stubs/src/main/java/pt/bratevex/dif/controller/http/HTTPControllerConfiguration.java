// Stand-in for the host framework (stubs/): the fixed names of the HTTP controller (document listener, error stage).

package pt.bratevex.dif.controller.http;

public class HTTPControllerConfiguration {

	private static final HTTPControllerConfiguration INSTANCE = new HTTPControllerConfiguration();

	public static HTTPControllerConfiguration getInstance() {
		return INSTANCE;
	}

	/** The stage shown for an unknown stage id (the error stage). */
	public String getBadStageStageID() {
		return getDynamicErrorStageID();
	}

	/** The host's error stage. */
	public String getDynamicErrorStageID() {
		return "diferrorstage";
	}

	/** The document download servlet: {@code doc?docID=N}. */
	public String getListenerDocName() {
		return "doc";
	}
}
