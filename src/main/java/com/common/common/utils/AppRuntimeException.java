package com.common.common.utils;

/**
 * An error the app can't go on from, such as an unsupported device.
 */
public class AppRuntimeException extends RuntimeException {
    /**
     * The exception is unchecked, so it reaches callers without being declared.
     */
    public AppRuntimeException(String message) {
        super(message);
    }
}
