// Stand-in for the host framework (stubs/): log levels.
package pt.bratevex.log;

/**
 * Log levels.
 */
public enum LogLevel {
	ERROR,
	WARN,
	INFO
}
