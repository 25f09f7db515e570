// Stand-in for the host framework (stubs/): the host's logger (java.util.logging underneath).
package pt.bratevex.dif.utils.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

import pt.bratevex.log.LogLevel;

/**
 * The host logger.
 */
public class DIFLogger {

	private static final DIFLogger	instance	= new DIFLogger();

	private final Logger						logger		= Logger.getLogger("DIF");

	public static DIFLogger getLogger() {
		return instance;
	}

	public void info(String message) {
		log(LogLevel.INFO, message, null);
	}

	public void warn(String message) {
		log(LogLevel.WARN, message, null);
	}

	/** Logs a message, with its cause when not null. */
	public void log(LogLevel level, String message, Throwable cause) {
		Level julLevel = level == LogLevel.ERROR ? Level.SEVERE : level == LogLevel.WARN ? Level.WARNING : Level.INFO;
		logger.log(julLevel, message, cause);
	}
}
