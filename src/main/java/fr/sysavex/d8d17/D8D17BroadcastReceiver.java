/*
 * Routes GCM intents to GCMIntentService by its fully qualified class name, so moving or renaming
 * that class requires updating the string.
 */
package fr.sysavex.d8d17;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class D8D17BroadcastReceiver extends GCMBroadcastReceiver {

    @Override
    protected final String getGCMIntentServiceClassName(final Context context) {
        return "fr.sysavex.d8d17.GCMIntentService";
    }
}
