package com.dravenix.app.mobile.util;

/**
 * Holds the JavaScript interface of the web view screen in front, for the results and permission
 * answers that reach the activity rather than the interface.
 */
public class SingletonWebhook {
    public static Object currentlyActiveWebInterface;
}
