// Stand-in for the host framework (stubs/): runs before a page's stage is resolved; may change the stage.

package pt.bratevex.dif.controller.interceptors;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.exception.controller.BusinessFlowException;
import pt.bratevex.dif.exception.controller.ControllerException;

public interface IDIFInterceptorBeforeDispatch {

	void executeLogic(IDIFContext context) throws BusinessFlowException, ControllerException;
}
