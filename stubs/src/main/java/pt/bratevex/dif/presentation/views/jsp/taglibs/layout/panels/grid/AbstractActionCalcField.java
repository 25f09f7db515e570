// Stand-in for the host framework (stubs/): a calculated column of action links, with optional JavaScript.
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * A column of action links. The grid ships the column's contributions (JavaScript the links call) with its listing.
 */
public abstract class AbstractActionCalcField extends AbstractCalcField {

	/**
	 * @param record the row bean
	 * @return the links (HTML) of the row
	 */
	protected abstract List<String> getActions(Object record);

	/**
	 * @param tag the rendering context
	 * @param calcFieldID the column ID
	 * @return a mutable list of the contributions the links need (none here)
	 * @throws ConfigurationException
	 */
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {
		return new ArrayList<IDocumentContribution>();
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	/**
	 * @param record the row bean
	 * @return the number of links shown (the others are not shown)
	 */
	public int getTotalVisibleActions(Object record) {
		return getActions(record).size();
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		List<String> actions = getActions(record);
		return "<span class=\"difactions\">" + String.join(" | ", actions.subList(0, Math.min(actions.size(), getTotalVisibleActions(record))))
				+ "</span>";
	}

}
