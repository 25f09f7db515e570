package pt.bratevex.example.rgpd;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rgpd.api.AbstractDataConsentAcceptStage;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;

/**
 * The example's page for the partners consent: the user picks a contact channel, then accepts or declines. The
 * channel is stored with the consent and shown again when the page is reopened.
 */
@StageDefinition(id = ExampleConsentStage.STAGE_ID, name = "Example: consent with details", service = "rgpdexampleservice")
@View(target = "example/rgpd/consentStage.jsp")
public class ExampleConsentStage extends AbstractDataConsentAcceptStage {

	public static final String	STAGE_ID	= "rgpdexampleconsentstage";

	/** Detail stored with the consent. */
	public static final String	CHANNEL		= "channel";

	@Parameter(linkToForm = "consent", constraints = "maxsize=20")
	protected String			channel;

	@Override
	public Map<String, String> buildDetailsForConsentGiven() {
		Map<String, String> details = new HashMap<String, String>();
		details.put(CHANNEL, channel);
		return details;
	}

	public String getChannel() {
		return channel;
	}

	@Override
	protected void initializeFields() throws DataSetException, RGPDException {
		if (channel == null) {
			channel = getDetailByIDFromConsentAsString(CHANNEL);
		}
	}
}
