/*
 * Handles GCM callbacks: a registration id is passed to PushRegistrar, and each push message
 * becomes a system notification whose tap opens an activity chosen from the message extras. The
 * message work is posted to the main looper. There it reads the extras, records a push event,
 * builds the target intent and posts the notification under a fixed id, so each new push replaces
 * the last one.
 */
package fr.sysavex.d8d17;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

import fr.sysavex.d8d17.activity.MainActivity;
import fr.sysavex.d8d17.activity.TVGuideReplayActivity;

import unnamed.AnalyticsTracker;
import unnamed.PushRegistrar;

public class GCMIntentService extends GCMBaseIntentService {

    // Registration callback: forwards the registration id
    @Override
    protected final void onRegistered(final Context context, final String registrationId) {

        new StringBuilder("OnRegistered : ").append(registrationId);

        PushRegistrar.getInstance();

        PushRegistrar.register(registrationId, null);
    }

    @Override
    protected final void onMessage(final Context context, final Intent intent) {
        new StringBuilder("OnMessage : ").append(intent);

        // onMessage runs on the intent service's worker thread; the Handler on the main looper
        // moves the notification work onto the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                final String title = intent.getStringExtra("title");
                final String message = intent.getStringExtra("message");

                final String contentId = intent.getStringExtra("id");
                final String liveSection = intent.getStringExtra("live");
                final String secondScreen = intent.getStringExtra("secondScreen_id");

                final String connect = intent.getStringExtra("connect");

                Intent i = new Intent(GCMIntentService.this, MainActivity.class);

                // Tracking failures are caught and printed so that they cannot stop the
                // notification from being posted.
                try {
                    AnalyticsTracker.getInstance().track(75, "Push");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Extras are checked in priority order and only the first non-empty one counts. A
                // content id opens TVGuideReplayActivity with that id. Otherwise a live value
                // opens MainActivity on the live section, a second-screen id opens the free
                // calendar section with the id as section value, and with none set the plain
                // MainActivity opens. A message with both id and live opens the replay activity.
                if(contentId != null && contentId.length() > 0) {
                    i = new Intent(GCMIntentService.this, TVGuideReplayActivity.class);
                    i.putExtra("EXTRA_KEY_CONTENT_ID", contentId);
                } else if(liveSection != null && liveSection.length() > 0) {
                    i.putExtra(MainActivity.EXTRA_KEY_SECTION_INDEX, MainActivity.SECTION_LIVE);
                } else if (secondScreen != null && secondScreen.length() > 0) {
                    i.putExtra(MainActivity.EXTRA_KEY_SECTION_VALUE, secondScreen); // pass second screen id
                    i.putExtra(MainActivity.EXTRA_KEY_SECTION_INDEX, MainActivity.SECTION_FREE_CALENDAR);
                } else {
                    i = new Intent(GCMIntentService.this, MainActivity.class);
                }

                // Every target, TVGuideReplayActivity included, is flagged as coming from a push;
                // MainActivity.showFragments reads this flag and then clears it.
                i.putExtra(MainActivity.EXTRA_KEY_COMES_FROM_PUSH, true);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // With request code 0 and FLAG_CANCEL_CURRENT, each new push cancels the previous
                // pending intent and its extras.
                PendingIntent pIntent = PendingIntent.getActivity(GCMIntentService.this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(GCMIntentService.this).setSmallIcon(R.drawable.notification_icon);

                builder.setColor(getResources().getColor(R.color.theme_primary_dark));

                builder.setContentTitle(title).setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                builder.setContentIntent(pIntent);

                // Fixed id 1: a new push replaces the notification still showing instead of
                // stacking beside it.
                notificationManager.notify(1, builder.build());
            }

        });
    }
}
