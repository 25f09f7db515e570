// Stand-in for the host framework (stubs/): a group of users of the host.
package pt.bratevex.dif.controller.security.objects;

/**
 * A group known to the identity manager.
 */
public interface IDIFGroup {

	String getID();

	String getName();
}
