package com.smartadserver.android.library;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Smart AdServer SDK's interstitial ad view (not served by Maven). The ad service
 * is not rebuilt: this view takes the calls the app makes, with their arguments, and shows no ad.
 * Only the members the app uses.
 */
public class SASInterstitialView extends FrameLayout {

    public SASInterstitialView(Context context) {
        super(context);
    }

    /** The view shown while an ad loads; null for none. */
    public void setLoaderView(View loaderView) {
    }

    /** Asks the ad server for the interstitial of a site, page and format; no ad is served here. */
    public void loadAd(int siteId, String pageId, int formatId, boolean master) {
    }

    /** Lets the shown ad handle a key; with no ad shown it takes none. */
    public boolean handleKeyUpEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public void onDestroy() {
    }
}
