/*
 * Holds the RGPD configuration ID, read by the registered IConfigurations from the "RGPD" section
 * of "dif2" the first time getInstance is called.
 */
package pt.bratevex.dif.rgpd.api;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;
import pt.bratevex.utils.config.annotations.ConfigVirtualPathForNode;

@ConfigID("dif2")
@ConfigSectionID("RGPD")
@ConfigVirtualPathForNode("dif2/RGPD")
public class RGPDConfiguration {

	private static RGPDConfiguration	instance			= null;

	private String										configurationID	= null;

	@ConfigIgnore
	public static RGPDConfiguration getInstance() {
		// A failed read leaves the instance null, so this call returns null and the next call
		// tries again.
		if (instance == null) {
			try {
				instance = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(RGPDConfiguration.class);
			}
			catch (Exception e) {
				instance = null;
			}
		}
		return instance;
	}

	public String getConfigurationID() {
		return configurationID;
	}

	public void setConfigurationID(String configurationID) {
		this.configurationID = configurationID;
	}
}
