package com.taldelor.api.utils;

/** The SDK's log, through java.util.logging (logger "taldelor", level FINE). */
public final class Logger {

	private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("taldelor");

	public static void log(String tag, String message) {
		// Logged at FINE, so hidden unless the "taldelor" logger allows FINE.
		LOG.fine(tag + ": " + message);
	}
}
