// Stand-in for the host framework (stubs/): an AJAX request to a stage event, exposed as a JS function.
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions;

import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;

/**
 * An AJAX request. The JS API defines the function <code>&lt;id&gt;func(params)</code>, which calls
 * <code>ajax?stage=S&amp;event=E&amp;params</code> for the stage event "S:E" (just "E": the tag's stage).
 */
public class AJAXRequestDefinition {

	/** The ID (gives the function name) **/
	private String id;

	/** "stage:event" or "event" **/
	private String stageEvent;

	/** Action run on success **/
	private AJAXRequestActionDefinition successAction;

	/** The tag's stage **/
	private String tagStageID;

	public AJAXRequestDefinition(IDIF2TagExecutionContext tag, String id, String stageEvent) {
		this.id = id;
		this.stageEvent = stageEvent;
		this.tagStageID = tag.getStageID();
	}

	/**
	 * @return the event part of the stage event
	 */
	public String getEvent() {
		return stageEvent.substring(stageEvent.indexOf(':') + 1);
	}

	public String getId() {
		return id;
	}

	/**
	 * @return the stage part of the stage event, or the tag's stage
	 */
	public String getStage() {
		return stageEvent.contains(":") ? stageEvent.substring(0, stageEvent.indexOf(':')) : tagStageID;
	}

	public AJAXRequestActionDefinition getSuccessAction() {
		return successAction;
	}

	public void setSuccessAction(AJAXRequestActionDefinition successAction) {
		this.successAction = successAction;
	}

}
