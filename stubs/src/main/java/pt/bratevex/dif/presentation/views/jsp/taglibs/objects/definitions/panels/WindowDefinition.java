// Stand-in for the host framework (stubs/): a modal window (an HTML dialog element).
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

/**
 * A window. For the ID X the host script defines <code>funcX()</code> (shows it) and <code>extvar_funcX</code>
 * (close(), setHeight(px), setTitle(text)).
 */
public class WindowDefinition {

	/** Buttons, in order **/
	private Map<String, WindowButtonDefinition> buttons = new LinkedHashMap<String, WindowButtonDefinition>();

	/** The ID **/
	private String id;

	/** The title **/
	private String title;

	public Map<String, WindowButtonDefinition> getButtons() {
		return buttons;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setButtons(Map<String, WindowButtonDefinition> buttons, IDIFContext context) {
		this.buttons = buttons;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
