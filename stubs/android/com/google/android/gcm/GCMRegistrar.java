// Stand-in for the GCM client library's GCMRegistrar (no push service here): it keeps one
// registration id per install in the app's preferences and checks the manifest's receiver.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFS = "gcm_standin";
    private static final String KEY = "regId";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    /** Throws IllegalStateException unless the manifest declares a receiver for both push broadcasts of this package. */
    public static void checkManifest(Context context) {
        String pkg = context.getPackageName();
        for (String action : new String[] {GCMBroadcastReceiver.RECEIVE, GCMBroadcastReceiver.REGISTRATION}) {
            if (context.getPackageManager().queryBroadcastReceivers(new Intent(action).addCategory(pkg).setPackage(pkg), 0).isEmpty()) {
                throw new IllegalStateException("No receiver for " + action + " in category " + pkg + " in the manifest");
            }
        }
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
