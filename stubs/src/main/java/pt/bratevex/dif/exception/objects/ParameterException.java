// Stand-in for the host framework (stubs/): an invalid parameter.
package pt.bratevex.dif.exception.objects;

import pt.bratevex.dif.exception.DIFException;

/**
 * An invalid parameter value or definition.
 */
public class ParameterException extends DIFException {

	private static final long	serialVersionUID	= 1L;

	public ParameterException(String message) {
		super(message);
	}
}
