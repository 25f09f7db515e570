// Stand-in for the host framework (stubs/): a piece of JavaScript a tag or grid adds to the page.
package pt.bratevex.dif.presentation.views.jsp.interfaces;

/**
 * A contribution to the document. Contributions with the same unique ID are added once per page.
 */
public interface IDocumentContribution {

	/**
	 * @return the JavaScript code of the contribution
	 */
	String getJavaScript();

	/**
	 * @return the unique ID, or null when the contribution may repeat
	 */
	String getUniqueID();

}
