// Stand-in for the host framework (stubs/): base of JSP tags rendered inside a stage view.
package pt.bratevex.dif.presentation.views.jsp.taglibs;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.DocumentContributions;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.webui.WebUIJavascriptAPI;

/**
 * A tag inside a stage view. The dispatcher sets the request attributes "stage" (the stage instance) and "messages"
 * (the stage's messages). Contributions go to the page's {@link DocumentContributions}, written by the page frame.
 * Subclasses write their output in {@link #customDoEndTag()}; {@link #cleanUp()} then resets them for reuse.
 */
public abstract class AbstractInnerDIFTag extends AbstractDIFTag implements IDIF2TagExecutionContext {

	private static final long serialVersionUID = 1L;

	/** Page attribute holding the scratch pad **/
	private static final String SCRATCH_PAD = "difScratchPad";

	/** Resets the per-use state of the tag **/
	protected void cleanUp() {}

	/**
	 * Writes the tag's output.
	 * 
	 * @throws JspException
	 */
	protected abstract void customDoEndTag() throws JspException;

	@Override
	public int doEndTag() throws JspException {
		try {
			customDoEndTag();
		}
		finally {
			cleanUp();
		}
		return EVAL_PAGE;
	}

	@Override
	public DocumentContributions getContributions() {
		DocumentContributions contributions = (DocumentContributions) pageContext.getRequest().getAttribute(DocumentContributions.REQUEST_ATTRIBUTE);
		if (contributions == null) {
			contributions = new DocumentContributions();
			pageContext.getRequest().setAttribute(DocumentContributions.REQUEST_ATTRIBUTE, contributions);
		}
		return contributions;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> getScratchPad() {
		Map<String, Object> scratchPad = (Map<String, Object>) pageContext.getAttribute(SCRATCH_PAD, PageContext.PAGE_SCOPE);
		if (scratchPad == null) {
			scratchPad = new HashMap<String, Object>();
			pageContext.setAttribute(SCRATCH_PAD, scratchPad, PageContext.PAGE_SCOPE);
		}
		return scratchPad;
	}

	@Override
	public String getStageID() {
		return getStageInstance() == null ? null : getStageInstance().getID();
	}

	/**
	 * @return the stage instance of the view
	 */
	public IStageInstance getStageInstance() {
		return (IStageInstance) pageContext.getRequest().getAttribute("stage");
	}

	@Override
	@SuppressWarnings("unchecked")
	public String getTagMessage(String key) {
		Map<String, String> messages = (Map<String, String>) pageContext.getRequest().getAttribute("messages");
		return messages == null ? null : messages.get(key);
	}

	@Override
	public WebUIJavascriptAPI getWebUIJavascriptAPI() {
		return WebUIJavascriptAPI.getInstance();
	}

}
