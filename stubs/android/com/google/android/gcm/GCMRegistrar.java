// Stand-in for the GCM client library's GCMRegistrar (no push service here): it keeps one
// registration id per install in the app's preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFS = "gcm_standin";
    private static final String KEY = "regId";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY, "");
    }

    public static void register(Context context, String... senderIds) {
        prefs(context).edit().putString(KEY, UUID.randomUUID().toString()).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
