// Stand-in for the host framework (stubs/): a combined dispatch/execute interceptor (the stand-in binds none and calls none).

package pt.bratevex.dif.controller.interceptors;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.exception.controller.BusinessFlowException;
import pt.bratevex.dif.exception.controller.ControllerException;

public interface IDIFInterceptorDispatcher {

	void dispatchBefore(IDIFContext context) throws BusinessFlowException, ControllerException;

	void executeBefore(IDIFContext context) throws BusinessFlowException;
}
