// Stand-in for the host framework (stubs/): implemented by the runtime subclass the dispatcher builds for each stage class.

package pt.bratevex.dif.dem.interfaces;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

public interface IStageInstance {

	IDIFContext getContext();

	String getID();
}
