// Stand-in for the host framework (stubs/): link helpers for views and calculated fields.
package pt.bratevex.dif.presentation.views.jsp.taglibs;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.utils.common.StringUtils;

/**
 * Link helpers.
 */
public class TagLibUtils {

	/**
	 * @param url the href
	 * @param id the element ID (may be null)
	 * @param content the HTML inside the link
	 * @param title the tooltip (may be null)
	 * @param extraAttributes attributes written as they are (may be null)
	 * @param cssClass the CSS class (may be null or blank)
	 * @return an &lt;a&gt; element
	 */
	public static String getLink(String url, String id, String content, String title, String extraAttributes, String cssClass) {
		StringBuilder link = new StringBuilder("<a href=\"").append(StringEscapeUtils.escapeHtml(url)).append("\"");
		if (StringUtils.isNotBlank(id))
			link.append(" id=\"").append(StringEscapeUtils.escapeHtml(id)).append("\"");
		if (StringUtils.isNotBlank(title))
			link.append(" title=\"").append(StringEscapeUtils.escapeHtml(title)).append("\"");
		if (StringUtils.isNotBlank(cssClass))
			link.append(" class=\"").append(StringEscapeUtils.escapeHtml(cssClass)).append("\"");
		if (StringUtils.isNotBlank(extraAttributes))
			link.append(" ").append(extraAttributes);
		return link.append(">").append(content == null ? "" : content).append("</a>").toString();
	}

	/**
	 * @param stageID the stage
	 * @param parameters extra URL parameters, e.g. "consentID=12" (may be null)
	 * @return the page URL of the stage, "page?stage=ID&amp;parameters"
	 */
	public static String getStageLinkWithParameters(String stageID, String parameters) {
		return "page?stage=" + stageID + (StringUtils.isBlank(parameters) ? "" : "&" + parameters);
	}

}
