// Stand-in for the GCM client library's GCMBroadcastReceiver: the push service's RECEIVE and
// REGISTRATION broadcasts are handed on to the app's push service, the GCMBaseIntentService that
// the manifest declares.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            for (ServiceInfo service : context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services) {
                if (GCMBaseIntentService.class.isAssignableFrom(context.getClassLoader().loadClass(service.name))) {
                    context.startService(new Intent(intent).setClassName(context, service.name));
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            Log.e("GCMBroadcastReceiver", "no push service", e);
        }
    }
}
