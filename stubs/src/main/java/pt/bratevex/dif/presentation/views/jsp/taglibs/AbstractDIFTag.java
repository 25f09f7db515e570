// Stand-in for the host framework (stubs/): base of the host's JSP tags, with the shared generators.
package pt.bratevex.dif.presentation.views.jsp.taglibs;

import javax.servlet.jsp.tagext.TagSupport;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.presentation.views.jsp.taglibs.webui.WebUIHTMLGenerator;

/**
 * Base JSP tag. Gives access to the HTTP controller configuration and the WebUI HTML generator.
 */
public abstract class AbstractDIFTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	public static HTTPControllerConfiguration getHttpControllerConfig() {
		return HTTPControllerConfiguration.getInstance();
	}

	public static WebUIHTMLGenerator getWebUIHTMLGenerator() {
		return WebUIHTMLGenerator.getInstance();
	}

}
