// Stand-in for the host framework (stubs/): an error of the identity manager.
package pt.bratevex.dif.exception.security;

import pt.bratevex.dif.exception.DIFException;

/**
 * An error of the identity manager.
 */
public class IdentityManagerException extends DIFException {

	private static final long	serialVersionUID	= 1L;

	public IdentityManagerException(String message) {
		super(message);
	}
}
