/*
 * Sends this device's Firebase token to the app's server. onStartCommand hands onTokenRefresh to a
 * new thread because the request blocks. onTokenRefresh pairs the token with the session token
 * kept by DAO and posts both. Only when the post returns does it set sentTokenToServer in the
 * default preferences.
 */
package com.obdatia.firebase;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.obdatia.model.DAO;
import com.obdatia.network.NetworkUtility;
import com.obdatia.utility.Utility;

import java.util.HashMap;
import java.util.Map;

/** Sends the Firebase instance ID token to the app's server */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /** Nothing calls onTokenRefresh in this Firebase version: run it once, off the main thread */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(() -> {
            onTokenRefresh();
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public void onTokenRefresh() {
        String deviceToken = FirebaseInstanceId.getInstance().getToken();
        // No token yet: nothing is sent and the flag stays unset.
        if (deviceToken == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", DAO.getToken(this));
        params.put("deviceToken", deviceToken);
        try {
            // The empty listener is enough, since a failed request also makes doSyncRequest throw
            // into the catch, which leaves the flag unset.
            NetworkUtility.doSyncRequest(this, Request.Method.POST, "https://api.example/Webservices/SetDeviceToken.php", error -> { }, params);
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            Utility.printLog("device token not sent " + e);
        }
    }
}
