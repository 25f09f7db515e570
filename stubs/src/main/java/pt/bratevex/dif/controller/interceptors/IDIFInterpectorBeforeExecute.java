// Stand-in for the host framework (stubs/): runs in a page request after the stage's @Init, before its submit and @Execute.

package pt.bratevex.dif.controller.interceptors;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.exception.controller.BusinessFlowException;

public interface IDIFInterpectorBeforeExecute {

	void executeLogic(IDIFContext context) throws BusinessFlowException;
}
