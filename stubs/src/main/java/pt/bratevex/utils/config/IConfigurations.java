// Stand-in for the host framework (stubs/): reads and writes configuration beans.
package pt.bratevex.utils.config;

/**
 * Configuration beans, stored by their @ConfigID and @ConfigSectionID.
 */
public interface IConfigurations {

	/** A new bean of the class, filled from its stored configuration. */
	<T> T readConfiguration(Class<T> beanClass) throws ConfigurationException;

	/** Stores the bean's properties. */
	void writeConfiguration(Object bean) throws ConfigurationException;

	/** The prefix of the host's general configurations. */
	String getGeneralPrefix();
}
