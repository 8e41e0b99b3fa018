package com.dralatro.utils;

/**
 * Settings of the app that screens read at run time.
 */
public class AppConfigUtil {

    /**
     * How often PollingHelper asks for the live state.
     */
    public static long livePollingIntervalMillis = 5000;

    /**
     * The settings ship with the app, so there is nothing to load: the defaults above hold.
     */
    public static void getAppConfig() {
    }
}
