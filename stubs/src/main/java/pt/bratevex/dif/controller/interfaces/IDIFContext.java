// Stand-in for the host framework (stubs/): the context of one request, injected into stages with @Context.

package pt.bratevex.dif.controller.interfaces;

import java.util.Map;

import pt.bratevex.dif.controller.objects.DIFRequest;

public interface IDIFContext {

	void addResultMessage(String type, String title, String body, boolean popup);

	void addResultMessage(String type, String title, String body, boolean popup, boolean persistent);

	void addStageResult(String key, Object value);

	String getLanguage();

	DIFRequest getRequest();

	IDIFSession getSession();

	String getStage();

	/** The same live map for the whole request. */
	Map<String, Object> getStageResults();

	/** Asks for a redirect to the stage (page requests only). */
	void redirectTo(String stageID);

	/** Before dispatch: replaces the stage that will run. */
	void setStage(String stageID);
}
