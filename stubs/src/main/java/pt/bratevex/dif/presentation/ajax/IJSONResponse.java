// Stand-in for the host framework (stubs/): an answer to an AJAX request, written as JSON by the dispatcher.
package pt.bratevex.dif.presentation.ajax;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

/**
 * The answer of an @OnAJAX / @OnAJAXSubmit stage method.
 */
public interface IJSONResponse {

	/**
	 * Builds the JSON text sent back to the browser.
	 * 
	 * @param context the context of the current request
	 * @return the JSON text
	 * @throws Exception when the answer cannot be built
	 */
	String toJSON(IDIFContext context) throws Exception;

}
