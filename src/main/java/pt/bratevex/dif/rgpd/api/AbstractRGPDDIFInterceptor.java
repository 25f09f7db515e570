/*
 * Shared check that sends a logged-in user to the "myconsents" stage when RGPDManager reports that
 * the session lacks valid consents. The stages tied to consents are read once from the consent
 * data set and cached in a static lowercased list. The check skips consent stages, the validator
 * and error stages, component, embedded, template and AJAX requests, logged-out sessions and
 * logout requests. It also skips stages that allow access without consents and stages of the
 * "rgpdservice" service. A marker in the stage results stops the alert from being added again
 * while it is present, and the beforeDispatch flag picks between switching the stage and
 * redirecting.
 */
package pt.bratevex.dif.rgpd.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.ExceptionHandlers;
import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.impl.model.IRGPDService;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.exception.controller.BusinessFlowException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.dif.rgpd.utils.RGPDUtils;
import pt.bratevex.utils.common.StringUtils;

public class AbstractRGPDDIFInterceptor {

	/**
	 * Key put in the stage results once the consent alert has been added.
	 */
	private static final String		HAS_ADDED_CONSENTS_ALERT	= "HasAddedConsentsAlert";
	/**
	 * Shared by all instances; filled on first use and never refreshed by this class.
	 */
	private static List<String>	consentStages							= null;

	/**
	 * Synchronized so concurrent first calls do not each query the data set; the list is published
	 * only after it is fully built.
	 */
	private static synchronized List<String> getConsentStages() throws DataSetException {
		if (consentStages == null) {
			IDataSet<DataConsent> consentsDS = DIFIoCRegistry.getRegistry().getImplementation(IRGPDService.class).getDataConsentDataSet();
			List<String> temp = new ArrayList<String>();
			for (DataConsent consent : consentsDS.query().asList()) {
				if (StringUtils.isNotBlank(consent.getStageId())) {
					// Lowercased to match the lowercased current stage ID in the check below, e.g.
					// "ConsentStage" matches "consentstage".
					temp.add(consent.getStageId().toLowerCase());
				}
			}
			consentStages = temp;
		}
		return consentStages;
	}

	protected void commonRGPDRedirectInterceptorLogic(IDIFContext context, boolean beforeDispatch) throws BusinessFlowException {
		// Every checked failure from the lookups below is wrapped in the same
		// BusinessFlowException, carrying the cause and the context.
		try {
			//If the stage is a ExceptionHandler we don't bother executing the interceptors.
			if (!getConsentStages().contains(StringUtils.nvl(context.getStage(), "").toLowerCase()) && !context.getStage().equals("BrowserValidator")
					&& !ExceptionHandlers.isExceptionHandler(context.getStage()) && !context.getStage().equals("errorstage")
					&& !context.getStage().equals(HTTPControllerConfiguration.getInstance().getDynamicErrorStageID())
					&& !context.getStage().equals(HTTPControllerConfiguration.getInstance().getBadStageStageID()) && !context.getRequest().isComponentMode()
					&& !context.getRequest().isEmbeddedMode() && !context.getRequest().isTemplateMode() && !context.getRequest().isAjaxMode()
					&& context.getSession().isLogged() && !"true".equals(context.getRequest().getParameter("logoutparam"))) {
				// An unknown stage ID gives null, which leaves serviceID null and grants no
				// per-stage exemption.
				IStage stage = DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class).getStage(context.getStage());
				String serviceID = stage == null ? null : stage.getService().getID();
				//Allow access to the consent service without validating everything
				boolean allowAccessWithoutValidConsents = false;
				//Verify if the user has valid and active consents and if not redirect to the consents page
				if (stage != null) {
					allowAccessWithoutValidConsents = stage.allowAccessWithoutValidConsents();
				}
				// Short-circuit order means the manager is queried only when the stage grants no
				// exemption.
				if (!allowAccessWithoutValidConsents && !RGPDManager.getInstance().hasUserValidConsents(context.getSession())
						&& !"rgpdservice".equals(serviceID)) {
					Map<String, String> messages = RGPDUtils.getRGPDMessages(context.getLanguage());
					// Once the marker is present, nothing more is done, even if the consents are
					// still invalid.
					if (!context.getStageResults().containsKey(HAS_ADDED_CONSENTS_ALERT)) {
						//The first time invoke the redirect to stage...
						if (beforeDispatch) {
							//If it's before dispatch just change the stage, and it will go to the selected
							context.setStage("myconsents");
						}
						else {
							//If it's before execute redirect to it
							context.redirectTo("myconsents");
						}
						context.addResultMessage("info", messages.get("mustReviewConsents"), messages.get("mustReviewConsentsBody"), true, true);
						context.getStageResults().put(HAS_ADDED_CONSENTS_ALERT, true);
					}
				}
			}
		}
		catch (RGPDException e) {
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
