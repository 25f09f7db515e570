/*
 * Outcome of an RGPD action: a success flag with an optional message and exception. When it is
 * built from an RGPDException alone, the message is the exception's user-friendly text in the
 * default language. getUserFriendlyMessage combines the message and the exception, leaving out
 * that constructor-derived text so it is not shown twice.
 */
package pt.bratevex.dif.rgpd.api;

import org.apache.commons.lang.StringUtils;

import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.dif.startup.DIFGeneralConfigurationParameters;

public class ActionResult
{
	private Exception	exception;
	private String		message;
	private boolean		success;

	public ActionResult(boolean success)
	{
		this.success = success;
	}

	public ActionResult(boolean success, Exception exception)
	{
		this.success = success;
		this.exception = exception;
		// Only an RGPDException supplies a message here; any other exception leaves the message
		// null.
		if (exception instanceof RGPDException)
		{
			RGPDException rgpdException = (RGPDException) exception;
			this.message = rgpdException.getUserFriendlyMessage(DIFGeneralConfigurationParameters.getInstance().getDefaultLanguage());
		}
	}

	public ActionResult(boolean success, String message)
	{
		this.message = message;
		this.success = success;
	}

	public ActionResult(boolean success, String message, Exception exception)
	{
		this.exception = exception;
		this.message = message;
		this.success = success;
	}

	public Exception getException()
	{
		return exception;
	}

	public String getMessage()
	{
		return message;
	}

	/**
	 * E.g. message "Partial" with an RGPDException gives "Partial<br/>" plus the exception text in
	 * the requested language. A message equal to the default-language exception text gives the
	 * localized text alone, and a non-RGPD exception gives message + "<br/>" + getMessage().
	 */
	public String getUserFriendlyMessage(String language)
	{
		if (exception == null)
		{
			return message;
		}
		else
		{
			if (exception instanceof RGPDException)
			{
				RGPDException rgpdException = (RGPDException) exception;
				// The message the constructor took from the exception itself is not repeated
				if (StringUtils.isNotBlank(message) && !message.equals(rgpdException.getUserFriendlyMessage(DIFGeneralConfigurationParameters.getInstance().getDefaultLanguage())))
				{
					// The parts are joined with an HTML line break.
					return message + "<br/>" + rgpdException.getUserFriendlyMessage(language);
				}
				else
				{
					return rgpdException.getUserFriendlyMessage(language);
				}
			}
			else
			{
				if (StringUtils.isNotBlank(message))
				{
					return message + "<br/>" + exception.getMessage();
				}
				else
				{
					return exception.getMessage();
				}
			}
		}
	}

	public boolean isSuccess()
	{
		return success;
	}
}
