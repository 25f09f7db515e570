// Stand-in for the host framework (stubs/): an error reading or writing a configuration.
package pt.bratevex.utils.config;

/**
 * An error reading or writing a configuration.
 */
public class ConfigurationException extends Exception {

	private static final long	serialVersionUID	= 1L;

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(String message, Exception cause) {
		super(message, cause);
	}
}
