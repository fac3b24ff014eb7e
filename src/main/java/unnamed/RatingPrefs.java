package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Helper to handle application rating information.
 * 
 */
final class RatingPrefs {

	/**
	 * Do not display the rating dialog again
	 *
	 * @param context The {@link Context} to use
	 */
	static void disableRatingPrompt(Context context) {

		// Once false, showRatingDialog stops counting launches and never shows the dialog again.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("pref_dialog_can_tell_user", false).apply();
	}

	/**
	 * Reset the app launch count.
	 *
	 * @param context The {@link Context} to use
	 */
	static void resetLaunchCount(Context context) {
		// The next five calls read 0 to 4, so the dialog returns on the sixth.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_dialog_launch", 0).apply();
	}
}
