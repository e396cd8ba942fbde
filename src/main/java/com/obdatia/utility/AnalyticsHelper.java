/*
 * Writes each event as one info log line with its fields joined by slashes; a sign-in for user 7
 * logs "User/SignIn/7/null".
 */
package com.obdatia.utility;

import android.util.Log;

/** The code names no analytics service: events go to the log */
public class AnalyticsHelper {

    public static void trackEvent(String category, String action, String label, Long value) {
        Log.i("Analytics", category + "/" + action + "/" + label + "/" + value);
    }

    public static void trackUserSignIn(String userId) {
        trackEvent("User", "SignIn", userId, null);
    }
}
