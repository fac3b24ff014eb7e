package stubs;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for GCM's part on the device, the Google services package (com.google.android.gsf),
 * where Robolectric hosts the app. install puts that package on the device. deliver answers each
 * registration request the app sent with a new registration id, broadcast as GCM does (a
 * REGISTRATION intent to the app's receiver); send delivers a message the same way (a RECEIVE
 * intent). Robolectric runs no started service, so deliver also runs the services the app's
 * receivers start with these intents.
 */
public final class GcmService {

    public static final String PACKAGE = "com.google.android.gsf";
    private static final String GCM = "com.google.android.c2dm.intent.";

    private GcmService() {
    }

    public static void install(Application app) {
        shadowOf(app.getPackageManager()).addPackage(PACKAGE);
    }

    /** Sends the app a message whose data are the given extras. */
    public static void send(Application app, Bundle data) {
        app.sendBroadcast(toApp(app.getPackageName(), "RECEIVE").putExtras(data));
    }

    /** Answers the app's requests to GCM and runs the services they start, until none is left. */
    public static void deliver(Application app) throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String action = String.valueOf(intent.getAction());
            if (intent.getComponent() != null && action.startsWith(GCM)) {
                Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            } else if (PACKAGE.equals(intent.getPackage()) && action.equals(GCM + "REGISTER")) {
                PendingIntent sender = intent.getParcelableExtra("app");
                app.sendBroadcast(toApp(sender.getCreatorPackage(), "REGISTRATION")
                        .putExtra("registration_id", "gcm-" + UUID.randomUUID()));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent toApp(String appPackage, String action) {
        return new Intent(GCM + action).setPackage(appPackage).addCategory(appPackage);
    }
}
