package com.dravenix.app.mobile.util;

import android.content.Context;

/**
 * Holds the environment the app talks to: "PROD", "DEV", "SIT" or "CAT". It starts as PROD and
 * lasts while the process does; MainActivity saves it in its instance state.
 */
public class EnvironmentManager {

    private static String myCurrentEnvironment = "PROD";

    public static String getMyCurrentEnvironment() {
        return myCurrentEnvironment;
    }

    public static void changeMyCurrentEnvironment(String newEnvironment, Context context) {
        myCurrentEnvironment = newEnvironment;
    }
}
