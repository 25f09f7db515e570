/*
 * After a login, makes sure an RGPD consent user record exists for the session user. The record is
 * keyed by the user ID and by the business ID that the registered IRGPDApplicationBehaviour maps
 * that user to. The other login and logout hooks do nothing, and validateUser accepts every user
 * and password.
 */
package pt.bratevex.dif.rgpd.api;

import pt.bratevex.dif.controller.interceptors.IDIFInterceptorAuthentication;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.DIFUserInSession;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.exception.controller.ControllerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.log.LogLevel;

public class DIFInterceptorAuthenticationRGPDImpl implements IDIFInterceptorAuthentication {

	public void doAfterLogin(IDIFContext context) {
		DIFUserInSession user = context.getSession().getUser();
		if (user != null) {
			//Perform action on post login, register the user on the RGPD module
			try {
				IRGPDApplicationBehaviour rgpdAppBehaviour = DIFIoCRegistry.getRegistry().getImplementation(IRGPDApplicationBehaviour.class);
				// With RGPDApplicationStandardBehaviour the business ID is the user ID itself.
				String businessID = rgpdAppBehaviour.getUserBusinessID(user.getID());
				String userID = user.getID();
				RGPDManager.getInstance().getOrCreateDataConsentUser(userID, businessID);
			}
			catch (Exception e) {
				// Any failure is logged at error level and not rethrown, so the login goes on
				// without the record.
				new BusinessException("Could not determine the RGPD user record!", e).addToExceptionContext(context).log(LogLevel.ERROR);
			}
		}
	}

	public void doAfterLogout(IDIFContext context) {

	}

	public void doBeforeLogin(IDIFContext context) {

	}

	public void doBeforeLogout(IDIFContext context) {

	}

	public boolean validateUser(IDIFContext context, String user, String password) throws ControllerException {
		return true;
	}
}
