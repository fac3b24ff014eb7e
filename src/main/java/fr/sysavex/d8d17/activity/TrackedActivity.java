/*
 * Base for activities tracked by screen: on every start it sets the screen name from
 * getTrackingName, sends an app-view hit and records the page.
 */
package fr.sysavex.d8d17.activity;

import fr.sysavex.d8d17.App;

import unnamed.PageTracking;
import unnamed.TrackingHitBuilder;

public abstract class TrackedActivity extends BaseActivity {

    @Override
    protected void onStart() {
        super.onStart();
        // Setting "&cd" on the tracker first means the app-view hit below carries this screen
        // name.
        App.getTracker().set("&cd", getTrackingName());
        App.getTracker().send(TrackingHitBuilder.createAppView().build());
        PageTracking.trackPage(this, getTrackingName(), null, null, null);
    }

    /**
     * Returns identifier to use for analytics
     * @return the tracking name
     */
    public abstract String getTrackingName();

}
