// Stand-in for the host framework (stubs/): a business error that carries a context and can log itself.
package pt.bratevex.dif.exception;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.log.LogLevel;

/**
 * A business error. Context entries added with addToExceptionContext are written by log.
 */
public class BusinessException extends DIFException {

	private static final long					serialVersionUID	= 1L;

	private final Map<String, Object>	exceptionContext	= new LinkedHashMap<String, Object>();

	public BusinessException(String message) {
		super(message);
	}

	public BusinessException(String message, Exception cause) {
		super(message, cause);
	}

	/** Adds the stage, language and user of the request to the context. */
	public BusinessException addToExceptionContext(IDIFContext context) {
		if (context != null) {
			addToExceptionContext("Stage", context.getStage());
			addToExceptionContext("Language", context.getLanguage());
			if (context.getSession() != null && context.getSession().getUser() != null)
				addToExceptionContext("UserID", context.getSession().getUser().getID());
		}
		return this;
	}

	public BusinessException addToExceptionContext(String key, Object value) {
		exceptionContext.put(key, value);
		return this;
	}

	/** Logs the message, the context and the cause at the given level. */
	public BusinessException log(LogLevel level) {
		DIFLogger.getLogger().log(level, getMessage() + (exceptionContext.isEmpty() ? "" : " " + exceptionContext), getCause());
		return this;
	}
}
