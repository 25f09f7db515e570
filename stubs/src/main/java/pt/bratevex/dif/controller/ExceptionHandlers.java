// Stand-in for the host framework (stubs/): tells which stages handle errors (only the host's error stage).

package pt.bratevex.dif.controller;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;

public class ExceptionHandlers {

	public static boolean isExceptionHandler(String stageID) {
		return HTTPControllerConfiguration.getInstance().getDynamicErrorStageID().equalsIgnoreCase(stageID);
	}
}
