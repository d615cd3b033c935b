/*
 * Static helpers that pass error, debug and info messages unchanged to one shared logger.
 */
package com.ralrero.iab.utils;

public class CommonLogHelper {

    /**
     * Built once when the class loads, and every method uses it.
     */
    private static final Logger logger = new Logger("CommonLog");

    public static void logError(String message, Throwable throwable) {
        logger.error(message, throwable);
    }

    public static void logDebug(String context, String message, Object... args) {
        logger.debug(context, message, args);
    }

    public static void logInfo(String context, String message, Object... args) {
        logger.info(context, message, args);
    }
}
