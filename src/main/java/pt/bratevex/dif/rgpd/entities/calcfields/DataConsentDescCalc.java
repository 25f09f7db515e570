/*
 * Renders the description cell of a data consent as HTML. The title comes first in bold, then the
 * business ID in italic brackets when it is not blank, then the description cut to 500 characters.
 * The column sorts by the title field.
 */
package pt.bratevex.dif.rgpd.entities.calcfields;

import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.StringUtils;

public class DataConsentDescCalc extends AbstractCalcField {
	
	@Override
	public String getOrderByField() {
		return "title";
	}

	@Override
	public String getValue(Object record, String calcFieldID) {

		DataConsent dataConsent =(DataConsent) record;
		StringBuffer buffer = new StringBuffer();
		
		
		buffer.append("<b>" + dataConsent.getTitle() + "</b>");
		// A line break follows the title only when the trimmed title doesn't already end in a
		// closing paragraph tag, which ends the line by itself.
		if (!dataConsent.getTitle().trim().endsWith("</p>"))
			buffer.append("<br/>");
		if (StringUtils.isNotBlank(dataConsent.getBusinessId()))
			buffer.append("<i>[" + dataConsent.getBusinessId() + "]</i><br/>");
		if (StringUtils.isNotBlank(dataConsent.getDescription())) {
			String desc = dataConsent.getDescription();
			// A 620-character description keeps its first 500 characters and gains "...", so at
			// most 503 characters are shown.
			if (desc.length() > 500)
				desc = StringUtils.substring(desc, 0, 500) + "...";
			buffer.append(desc);
		}
	
		return buffer.toString();
	}

}
