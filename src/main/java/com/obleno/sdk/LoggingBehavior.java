package com.obleno.sdk;

/**
 * Categories passed to Logger.log; the companion view logs its events as INFORMATIONAL and a
 * failed timer post as ERRORS.
 */
public enum LoggingBehavior {
    /**
     * Indicates that the developer should be informed of events that might result in application failures,
     * difficult-to-trace bugs, or other issues for the developer.
     */
    DEVELOPER_ERRORS,

    /**
     * Indicates that the SDK should log informational messages about what it is doing.
     */
    INFORMATIONAL,

    /**
     * Indicates that the SDK should log warnings if something goes wrong while executing the SDK code
     */
    ERRORS,

    /**
     * Indicates that the SDK should log information about its network requests.
     */
    NETWORK_REQUESTS
}
