// Stand-in for the OneSignal SDK (no push service here): init keeps the context, and
// idsAvailable hands its handler a player id kept for this install.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class OneSignal {

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public void init() {
            appContext = context;
            List<IdsAvailableHandler> waiting = new ArrayList<>(pending);
            pending.clear();
            for (IdsAvailableHandler handler : waiting) {
                idsAvailable(handler);
            }
        }
    }

    private static Context appContext;
    private static final List<IdsAvailableHandler> pending = new ArrayList<>();

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /** Before init the handler waits, as the SDK's does, and is called once init runs. */
    public static void idsAvailable(IdsAvailableHandler handler) {
        if (appContext == null) {
            pending.add(handler);
            return;
        }
        SharedPreferences prefs = appContext.getSharedPreferences("onesignal_standin", Context.MODE_PRIVATE);
        String userId = prefs.getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("userId", userId).commit();
        }
        handler.idsAvailable(userId, null);
    }
}
