// Stand-in for the host framework (stubs/): one action link rendered by WebUIHTMLGenerator.getActions.
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans;

import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;

/**
 * An action link: goes to a URL or runs JavaScript.
 */
public class ActionItemObject {

	/** Element ID **/
	private String id;

	/** JavaScript run on click (or null) **/
	private String javascript;

	/** Link text **/
	private String text;

	/** Tooltip **/
	private String title;

	/** An {@link ActionItemType} name **/
	private String type;

	/** Target URL (or null) **/
	private String url;

	public ActionItemObject(IDIF2TagExecutionContext tag, String type, String id, String title, String text) {
		this.type = type;
		this.id = id;
		this.title = title;
		this.text = text;
	}

	public String getId() {
		return id;
	}

	public String getJavascript() {
		return javascript;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public void setJavascript(String javascript) {
		this.javascript = javascript;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
