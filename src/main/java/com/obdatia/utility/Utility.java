/*
 * Debug log switch and a check for an active network connection.
 */
package com.obdatia.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class Utility {

    /** This is the debug build */
    private static final boolean DEBUG = true;

    public static boolean isDebug() {
        return DEBUG;
    }

    public static void printLog(String message) {
        // DEBUG is a compile-time constant, so setting it false drops the logging entirely.
        if (DEBUG) {
            Log.d("obdatia", message);
        }
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Having no active network gives null and counts as offline; this checks the connection
        // only, not whether the server can be reached.
        return info != null && info.isConnected();
    }
}
