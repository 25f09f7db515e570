// Stand-in for the host framework (stubs/): looks up the registered services and stages.

package pt.bratevex.dif.dem.managers;

import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.interfaces.IStage;

public interface IDEMManager {

	/** @return the service, or null */
	IService getService(String serviceID);

	/** @return the stage, or null */
	IStage getStage(String stageID);
}
