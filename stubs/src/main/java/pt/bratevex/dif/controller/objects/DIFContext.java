// Stand-in for the host framework (stubs/): IDIFContext of one request (stage, language, results, messages, redirect).

package pt.bratevex.dif.controller.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.dem.interfaces.IStageInstance;

public class DIFContext implements IDIFContext {

	private final String						language;
	private String								redirectTo		= null;
	private final DIFRequest					request;
	private final List<Map<String, String>>		resultMessages	= new ArrayList<Map<String, String>>();
	private final IDIFSession					session;
	private String								stage;
	private IStageInstance						stageInstance	= null;
	private final Map<String, Object>			stageResults	= new HashMap<String, Object>();

	public DIFContext(DIFRequest request, IDIFSession session, String stage, String language) {
		this.request = request;
		this.session = session;
		this.stage = stage;
		this.language = language;
	}

	public void addResultMessage(String type, String title, String body, boolean popup) {
		Map<String, String> message = new HashMap<String, String>();
		message.put("type", type);
		message.put("title", title);
		message.put("body", body);
		resultMessages.add(message);
	}

	public void addResultMessage(String type, String title, String body, boolean popup, boolean persistent) {
		addResultMessage(type, title, body, popup);
	}

	public void addStageResult(String key, Object value) {
		stageResults.put(key, value);
	}

	public String getLanguage() {
		return language;
	}

	/** Host member: the stage asked for by redirectTo, or null. */
	public String getRedirectTo() {
		return redirectTo;
	}

	public DIFRequest getRequest() {
		return request;
	}

	/** Host member: the result messages (maps with type, title, body). */
	public List<Map<String, String>> getResultMessages() {
		return resultMessages;
	}

	public IDIFSession getSession() {
		return session;
	}

	public String getStage() {
		return stage;
	}

	/** Host member: the running stage instance. */
	public IStageInstance getStageInstance() {
		return stageInstance;
	}

	public Map<String, Object> getStageResults() {
		return stageResults;
	}

	/** In AJAX mode the dispatcher cancels it with redirectTo(null). */
	public void redirectTo(String stageID) {
		redirectTo = stageID;
	}

	public void setStage(String stageID) {
		stage = stageID;
	}

	/** Host member. */
	public void setStageInstance(IStageInstance stageInstance) {
		this.stageInstance = stageInstance;
	}
}
