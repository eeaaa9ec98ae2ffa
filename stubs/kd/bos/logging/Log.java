// Stand-in for the platform's kd.bos.logging.Log, which no registry serves: hands each call on to SLF4J.
package kd.bos.logging;

import org.slf4j.Logger;

public class Log {

	private final Logger logger;

	Log(Logger logger) {
		this.logger = logger;
	}

	public void info(String message) {
		logger.info(message);
	}

	public void debug(String message) {
		logger.debug(message);
	}

	public void error(String message, Throwable t) {
		logger.error(message, t);
	}

	public void warn(String format, Object... args) {
		logger.warn(format, args);
	}
}
