/*
 * Stores the session token and profile strings in the private SharedPreferences file "DAO", one
 * key each; only the token has a getter.
 */
package com.obdatia.model;

import android.content.Context;

/** Keeps the signed-in user's data */
public class DAO {

    private static void set(Context context, String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk later, so a getToken
        // right after already sees the value.
        context.getSharedPreferences("DAO", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getToken(Context context) {
        // Null when no token was ever stored.
        return context.getSharedPreferences("DAO", Context.MODE_PRIVATE).getString("token", null);
    }

    public static void setToken(Context context, String token) {
        set(context, "token", token);
    }

    public static void setUserId(Context context, String userId) {
        set(context, "userId", userId);
    }

    public static void setUserName(Context context, String userName) {
        set(context, "userName", userName);
    }

    public static void setFantaTeamName(Context context, String fantaTeamName) {
        set(context, "fantaTeamName", fantaTeamName);
    }

    public static void setLanguageCode(Context context, String languageCode) {
        set(context, "languageCode", languageCode);
    }
}
