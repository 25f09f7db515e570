/*
 * Shows the session user's own rights requests in the manage view of the premium public service,
 * and sends a user with no requests to the creation stage instead.
 */
package pt.bratevex.dif.rgpd.entities;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataRequest;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rgpd.utils.AbstractRGPDRightsRequest;

@StageDefinition(id = "myrgpdrightsrequest", name = "My RGPD Rights Request", service="rgpdpremiumpublicservice")
@View(target = "rgpd/manageRGPDRightsRequest.jsp")
@Callback
public class MyRGPDRightsRequest extends AbstractRGPDRightsRequest {

	@Execute
	public void execute() throws DataSetException {
        // The count matches each request's consent-user link against the session user's ID, and a
        // count of zero triggers the redirect.
        if(rgpd.getUserDataRequestDataSet().query()
        		.equals(UserDataRequest.FK().dataConsentUser().USERID(), context.getSession().getUser().getID())
        		.count() == 0){
        	context.redirectTo("creatergpdrightsrequest");
        }
	}

	@Override
	public boolean getIsAdminMode() {
		// Overrides the inherited flag with a constant false for this user-facing stage.
		return false;
	}
}
