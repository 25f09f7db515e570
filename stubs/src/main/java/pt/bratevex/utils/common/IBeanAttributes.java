// Stand-in for the host framework (stubs/): a bean whose attributes can be read by dotted path.
package pt.bratevex.utils.common;

/**
 * A bean whose attributes can be read by dotted path (e.g. "dataConsent.configId").
 */
public interface IBeanAttributes {

	/** The attribute's string form, null when it (or an intermediate bean) is null. */
	String getAttributeAsString(String attributePath);
}
