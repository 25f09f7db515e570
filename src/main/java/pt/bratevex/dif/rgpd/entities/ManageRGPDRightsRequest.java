/*
 * Stage for managing rights requests that reuses all logic from AbstractRGPDRightsRequest, with
 * admin mode always on, under the premium management service.
 */
package pt.bratevex.dif.rgpd.entities;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.rgpd.utils.AbstractRGPDRightsRequest;

@StageDefinition(
		id = "managergpdrightsrequest", 
		name = "Manage RGPD Rights Request",
		service = "rgpdpremiummanagementservice"
)
@View(target="rgpd/manageRGPDRightsRequest.jsp")
@Callback
public class ManageRGPDRightsRequest extends AbstractRGPDRightsRequest {
	

	@Override
	public boolean getIsAdminMode() {
		return true;
	}
}
