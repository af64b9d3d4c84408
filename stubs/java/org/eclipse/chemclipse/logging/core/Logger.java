/*
 * Stand-in for the host's logger, which cannot be had here: only the members this library calls, handed on to java.util.logging.
 */
package org.eclipse.chemclipse.logging.core;

import java.util.logging.Level;

public class Logger {

	private java.util.logging.Logger logger;

	private Logger(Class<?> clazz) {

		logger = java.util.logging.Logger.getLogger(clazz.getName());
	}

	public static Logger getLogger(Class<?> clazz) {

		return new Logger(clazz);
	}

	public void info(String message) {

		logger.info(message);
	}

	public void error(String message) {

		logger.severe(message);
	}

	public void warn(Throwable throwable) {

		logger.log(Level.WARNING, throwable.getMessage(), throwable);
	}
}
