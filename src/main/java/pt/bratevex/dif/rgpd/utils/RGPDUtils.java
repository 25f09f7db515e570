/*
 * Looks up the RGPD service by RGPD_SERVICE_ID in the DEM manager and returns that service's
 * messages for a language.
 */
package pt.bratevex.dif.rgpd.utils;

import java.util.Map;

import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

public class RGPDUtils {

	/**
	 * Both managers are fetched from the IoC registry on every call; nothing is cached.
	 */
	public static Map<String, String> getRGPDMessages(String language) {
		
		IService rgpdService = DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class)
											.getService(RGPDEntities.RGPD_SERVICE_ID);
		
		return DIFIoCRegistry.getRegistry().getImplementation(IMessageManager.class)
												.getMessages(rgpdService, language);
	}
}
