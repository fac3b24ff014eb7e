package unnamed;

import android.app.Fragment;

import fr.sysavex.d8d17.App;

/**
 * Sends the screen key on each start. Subclasses return null to skip tracking.
 */
public abstract class TrackedFragment extends Fragment {

	@Override
	public void onStart() {
		super.onStart();

		String trackingKey = this.getTrackingKey();
		if (trackingKey != null) {
			App.getTracker().set("&cd", trackingKey);
			App.getTracker().send(TrackingHitBuilder.createAppView().build());
		}
	}

	/**
	 * @return une chaine de caractère de tracking ou null si pas de tracking
	 */
	public abstract String getTrackingKey();
}
