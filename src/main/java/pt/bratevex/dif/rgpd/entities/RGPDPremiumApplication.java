/*
 * Registers the premium RGPD application, which owns the premium public and management services,
 * and obtains the RGPDManager singleton at init.
 */
package pt.bratevex.dif.rgpd.entities;

import pt.bratevex.dif.dem.annotations.Registrable;
import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.rgpd.api.RGPDManager;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;

@ApplicationDefinition(id="rgpdpremiumapplication", name="RGPD Premium Application", provider="dif")
@Registrable
public class RGPDPremiumApplication {

	@Init
	public void init() throws RGPDException {
		// The returned instance is discarded, and an RGPDException thrown here fails init.
		RGPDManager.getInstance();
	}
	
}
