package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Registrar of the GCM client: keeps the registration id in the app's preferences and sends the
 * registration requests to GCM in the Google services (com.google.android.gsf), which answers
 * through the app's GCMBroadcastReceiver.
 */
public class PushStorage {
	// The preferences and key under which the GCM client's service keeps the id GCM answers.
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String REGISTRATION_ID = "regId";

	private static SharedPreferences preferences;

	public static void initialize(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * @return the stored registration id, "" when the device is not registered
	 */
	public static String getRegistrationId(Context context) {
		return preferences.getString(REGISTRATION_ID, "");
	}

	/**
	 * Drops any id left from an earlier registration before a new one is requested.
	 */
	public static void prepareRegistration(Context context) {
		preferences.edit().remove(REGISTRATION_ID).apply();
	}

	public static void register(Context context, String[] senderIds) {
		Intent intent = request(context, "com.google.android.c2dm.intent.REGISTER");
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	public static void unregister(Context context) {
		preferences.edit().remove(REGISTRATION_ID).apply();
		context.startService(request(context, "com.google.android.c2dm.intent.UNREGISTER"));
	}

	// The "app" pending intent tells GCM which application asks.
	private static Intent request(Context context, String action) {
		Intent intent = new Intent(action).setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		return intent;
	}
}
