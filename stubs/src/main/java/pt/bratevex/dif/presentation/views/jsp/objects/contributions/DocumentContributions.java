// Stand-in for the host framework (stubs/): the JavaScript contributions collected for one page or AJAX answer.
package pt.bratevex.dif.presentation.views.jsp.objects.contributions;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;

/**
 * Contributions of a page, in the order added. A contribution whose unique ID is already present is skipped. The page
 * frame keeps the page's instance in request attribute {@link #REQUEST_ATTRIBUTE} and writes {@link #toHTML()} at
 * the end of the page.
 */
public class DocumentContributions {

	/** Request attribute holding the page's contributions **/
	public static final String REQUEST_ATTRIBUTE = "difContributions";

	/** Contributions by unique ID (a generated key for those without one) **/
	private Map<String, IDocumentContribution> contributions = new LinkedHashMap<String, IDocumentContribution>();

	public void addContribution(IDocumentContribution contribution) {
		if (contribution == null)
			return;
		String key = contribution.getUniqueID() != null ? contribution.getUniqueID() : "#" + contributions.size();
		if (!contributions.containsKey(key))
			contributions.put(key, contribution);
	}

	public void addContributions(Collection<? extends IDocumentContribution> list) {
		if (list != null)
			for (IDocumentContribution contribution: list)
				addContribution(contribution);
	}

	/**
	 * @return a script element with all the contributions, or "" when there are none
	 */
	public String toHTML() {
		String js = toJavaScript();
		return js.isEmpty() ? "" : "<script>\n" + js + "</script>\n";
	}

	/**
	 * @return the JavaScript code of all the contributions
	 */
	public String toJavaScript() {
		StringBuilder buffer = new StringBuilder();
		for (IDocumentContribution contribution: contributions.values())
			buffer.append(contribution.getJavaScript()).append("\n");
		return buffer.toString().trim().isEmpty() ? "" : buffer.toString();
	}

}
