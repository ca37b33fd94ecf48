package com.dravenix.app.mobile.util;

public class Constants {

    // Host (with an optional port) of the service-alert feed and the version check. The JVM
    // property dravenix.host replaces the real host, so a run can point both at a local server.
    private static final String HOST = System.getProperty("dravenix.host", "dravenix.com");

    public static final String TERMS_CONDITIONS_PREFERENCES_KEY = "terms_conditions_accepted_version";

    public static final String MAIN_ACTIVITY_SHIP_TEXT = "<b>Ship Online</b><br/>Print shipping labels and pay for postage online.";

    public static final String ALERTS_URL = "https://" + HOST + "/mobile/service-alert.html";

    public static final String UPDATES_CHECK_URL_SUFFIX = HOST + "/mobile/android-version.json";
    public static final int UPDATES_CHECK_TIMEOUT_TIME = 10000;
    public static final String UPDATES_PREFERENCES_KEY = "update_required";
    public static final String UPDATES_VERSION_KEY = "minimum_version";
}
