/*
 * Before-dispatch check that switches a logged-in user's request to the "myconsents" stage, with
 * an info message, when RGPDManager reports that the session lacks valid consents. It skips
 * embedded, component, template and AJAX requests, logged-out sessions, logout requests and stages
 * of the "rgpdservice" service. It has no consent-stage list, no per-stage exemption and no
 * marker, so the message is added every time the check fails.
 */
package pt.bratevex.dif.rgpd.api;

import java.util.Map;

import pt.bratevex.dif.controller.interceptors.IDIFInterceptorBeforeDispatch;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.exception.controller.BusinessFlowException;
import pt.bratevex.dif.exception.controller.ControllerException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.dif.rgpd.utils.RGPDUtils;

public class RGPDDIFInterceptor implements IDIFInterceptorBeforeDispatch {

	public void executeLogic(IDIFContext context) throws BusinessFlowException, ControllerException {
		try {
			if (!context.getRequest().isEmbeddedMode() && !context.getRequest().isComponentMode() && !context.getRequest().isTemplateMode()
					&& !context.getRequest().isAjaxMode() && context.getSession().isLogged()
					&& !"true".equals(context.getRequest().getParameter("logoutparam"))) {
				IStage stage = DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class).getStage(context.getStage());
				// An unknown stage gives a null serviceID, which never equals "rgpdservice", so
				// the check still applies.
				String serviceID = stage == null ? null : stage.getService().getID();
				//Verify if the user has valid and active consents and if not redirect to the consents page
				if (!RGPDManager.getInstance().hasUserValidConsents(context.getSession()) && !"rgpdservice".equals(serviceID)) {
					Map<String, String> messages = RGPDUtils.getRGPDMessages(context.getLanguage());
					// The stage is replaced before dispatch, so no redirect is issued.
					context.setStage("myconsents");
					context.addResultMessage("info", messages.get("mustReviewConsents"), messages.get("mustReviewConsentsBody"), true, true);
				}
			}
		}
		catch (RGPDException e) {
			// All three checked failures become the same BusinessFlowException, carrying the cause
			// and the context.
			throw new BusinessFlowException("Error validating the RGPD consents for the given session", e, context);
		}
		catch (DataSetException e) {
			throw new BusinessFlowException("Error validating the RGPD consents for the given session", e, context);
		}
		catch (IdentityManagerException e) {
			throw new BusinessFlowException("Error validating the RGPD consents for the given session", e, context);
		}
	}
}
