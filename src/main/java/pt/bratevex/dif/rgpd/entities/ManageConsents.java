/*
 * Serves the consents grid through one AJAX endpoint that also carries REST create, update and
 * delete requests. Rows are limited to consents of the current configuration, with a description
 * column and an actions column computed per row. Before REST handling is switched on, the
 * attributes read from the request body are adjusted by verb. POST fixes configId, isGlobal and
 * isProtected, PUT strips isGlobal and isProtected, and DELETE of a protected consent sets a
 * failure response.
 */
package pt.bratevex.dif.rgpd.entities;

import com.google.inject.Inject;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.IRGPDService;
import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.rgpd.api.RGPDConfiguration;
import pt.bratevex.dif.rgpd.entities.calcfields.DataConsentActionsCalc;
import pt.bratevex.dif.rgpd.entities.calcfields.DataConsentDescCalc;

@StageDefinition(
		id = "manageconsents", 
		name = "Manage consents",
		service = "rgpdservice"
)
@View(target="rgpd/manageConsents.jsp")
@Callback
public class ManageConsents {

	@Context
	protected IDIFContext		context;
	
	@Inject
	protected IRGPDService		rgpd;

	@InjectMessages
	protected Map<String, String>stageMessages;

	@OnAJAX("consents")
	public IJSONResponse getConsents() {
		
		JSONResponseDataSetGrid<DataConsent>	response	= new JSONResponseDataSetGrid<DataConsent>(rgpd.getDataConsentDataSet());

		// Only consents whose CONFIGID equals the running configuration's id are listed.
		response.addFilter(new Filter(DataConsent.FK().CONFIGID(), FilterType.EQUALS, RGPDConfiguration.getInstance().getConfigurationID()));

		response.addCalculatedField("descCalc", 	new DataConsentDescCalc());
		response.addCalculatedField("actions", 		new DataConsentActionsCalc(stageMessages));
		
		// The attribute map read from the JSON body is edited in place below, according to the
		// request's REST action.
		Map<String, String> params = response.getBeanAttributesFromJSONRequestBody(context);

		if (context.getRequest().getRestAction() == RESTAction.POST) {
			// New consents always get the current configuration id, are global and start
			// unprotected, whatever the request sent.
			params.put("configId", RGPDConfiguration.getInstance().getConfigurationID());
			params.put("isGlobal", "true");
			params.put("isProtected", "false");
		}else if (context.getRequest().getRestAction() == RESTAction.PUT) {
			// Removing these keys means an update request carries no isGlobal or isProtected
			// value.
			params.remove("isGlobal");
			params.remove("isProtected");
		}else if (context.getRequest().getRestAction() == RESTAction.DELETE) {
			// The record is fetched by the id in the request. If it is protected, a failure
			// response with the "cannotDeleteProtectedConsent" message is set before REST handling
			// is enabled.
			DataConsent record = (DataConsent)response.getRESTfulExecutor().get(params.get("id")).getData();
			if(record.isIsProtected())
				response.setActionResponse(new RESTfullResponse(stageMessages.get("cannotDeleteProtectedConsent"), false, null));
		}
		
		response.setHandleRESTActions(true, true, true, true, null);
		
		return response;
	}
}
