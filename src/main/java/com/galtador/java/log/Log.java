package com.galtador.java.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the messages of a plug-in through java.util.logging, to the logger named by the plug-in
 * id. Levels, from the lowest: debug (FINE), verbose (CONFIG), demo (INFO), warning (WARNING),
 * error (SEVERE).
 */
public class Log {

	/**
	 * Writes a debug message
	 * @param pluginID
	 * @param message
	 */
	public static void debugMessage(String pluginID, String message) {
		// Logger.getLogger gives the same logger for the same id. Under the default logging
		// configuration, FINE and CONFIG records are not printed.
		Logger.getLogger(pluginID).log(Level.FINE, message);
	}

	/**
	 * Writes a verbose message
	 * @param pluginID
	 * @param message
	 */
	public static void verboseMessage(String pluginID, String message) {
		Logger.getLogger(pluginID).log(Level.CONFIG, message);
	}

	/**
	 * Writes a demo message
	 * @param pluginID
	 * @param message
	 */
	public static void demoMessage(String pluginID, String message) {
		Logger.getLogger(pluginID).log(Level.INFO, message);
	}

	/**
	 * Writes a warning message
	 * @param pluginID
	 * @param message
	 */
	public static void warningMessage(String pluginID, String message) {
		Logger.getLogger(pluginID).log(Level.WARNING, message);
	}

	/**
	 * Writes an error message with the exception that caused it, which may be null
	 * @param pluginID
	 * @param message
	 * @param exception
	 */
	public static void errorMessage(String pluginID, String message, Throwable exception) {
		// A null exception logs the message alone.
		Logger.getLogger(pluginID).log(Level.SEVERE, message, exception);
	}
}
