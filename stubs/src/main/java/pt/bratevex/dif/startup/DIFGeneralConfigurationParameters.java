// Stand-in for the host framework (stubs/): general parameters of the host (the default language).
package pt.bratevex.dif.startup;

/**
 * General configuration of the host, read from the settings.
 */
public class DIFGeneralConfigurationParameters {

	private static final DIFGeneralConfigurationParameters	instance	= new DIFGeneralConfigurationParameters();

	public static DIFGeneralConfigurationParameters getInstance() {
		return instance;
	}

	/** The "default.language" setting ("en" when absent). */
	public String getDefaultLanguage() {
		return DIFSettings.get("default.language", "en");
	}
}
