// Stand-in for the host framework (stubs/): login hook; the login servlet calls doAfterLogin of every bound implementation.

package pt.bratevex.dif.controller.interceptors;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

public interface IDIFInterceptorAuthentication {

	void doAfterLogin(IDIFContext context);
}
