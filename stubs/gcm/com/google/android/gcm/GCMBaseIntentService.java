package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's GCMBaseIntentService (gcm.jar, not served by Maven): the
 * service GCMBroadcastReceiver starts with each intent GCM delivers. A registration id is kept in
 * the preferences the client's registrar (the app's unnamed.PushStorage) reads, then handed to
 * onRegistered, the library's registration callback; a message is handed to onMessage.
 * Only the members the app uses or overrides.
 */
public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    /** Called once GCM has given the device its registration id. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** Called with each message GCM delivers; the message's data are the intent's extras. */
    protected abstract void onMessage(Context context, Intent intent);

    @Override
    public final void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        String registrationId = intent.getStringExtra("registration_id");
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action) && registrationId != null) {
            getSharedPreferences("com.google.android.gcm", MODE_PRIVATE).edit()
                    .putString("regId", registrationId).apply();
            onRegistered(this, registrationId);
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            onMessage(this, intent);
        }
    }
}
