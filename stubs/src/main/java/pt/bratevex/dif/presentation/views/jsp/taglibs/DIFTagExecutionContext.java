// Stand-in for the host framework (stubs/): a rendering context outside JSP (e.g. HTML built for an AJAX answer).
package pt.bratevex.dif.presentation.views.jsp.taglibs;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.DocumentContributions;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.webui.WebUIJavascriptAPI;

/**
 * Rendering context for a stage instance outside a JSP page. It collects its own contributions, which
 * JSONResponse.addJSContribs ships with the AJAX answer. Its messages are the ones injected into the stage
 * (its @InjectMessages field).
 */
public class DIFTagExecutionContext implements IDIF2TagExecutionContext {

	/** Collected contributions **/
	private DocumentContributions contributions = new DocumentContributions();

	/** The stage's messages **/
	private Map<String, String> messages;

	/** Scratch pad **/
	private Map<String, Object> scratchPad = new HashMap<String, Object>();

	/** The stage instance **/
	private IStageInstance stage;

	/** The stage ID **/
	private String stageID;

	public DIFTagExecutionContext(String stageID, IStageInstance stage) {
		this.stageID = stageID;
		this.stage = stage;
	}

	@Override
	public DocumentContributions getContributions() {
		return contributions;
	}

	@Override
	public Map<String, Object> getScratchPad() {
		return scratchPad;
	}

	@Override
	public String getStageID() {
		return stageID;
	}

	@Override
	public String getTagMessage(String key) {
		if (messages == null)
			messages = readStageMessages();
		return messages.get(key);
	}

	@Override
	public WebUIJavascriptAPI getWebUIJavascriptAPI() {
		return WebUIJavascriptAPI.getInstance();
	}

	/**
	 * @return the value of the stage's @InjectMessages field, or an empty map
	 */
	@SuppressWarnings("unchecked")
	private Map<String, String> readStageMessages() {
		for (Class<?> c = stage == null ? null : stage.getClass(); c != null; c = c.getSuperclass())
			for (Field field: c.getDeclaredFields())
				if (field.isAnnotationPresent(InjectMessages.class)) {
					try {
						field.setAccessible(true);
						Object value = field.get(stage);
						if (value != null)
							return (Map<String, String>) value;
					}
					catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
		return new HashMap<String, String>();
	}

}
