// Stand-in for the host framework (stubs/): messages of the entities (a <SimpleClassName>.properties beside each class).

package pt.bratevex.dif.dem.managers;

import java.util.Map;

import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.interfaces.IStage;

public interface IMessageManager {

	/** Application + service messages (service wins). */
	Map<String, String> getMessages(IService service, String language);

	/** Host member: application + service + stage messages (stage wins). */
	Map<String, String> getStageMessages(IStage stage, String language);
}
