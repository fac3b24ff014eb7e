/*
 * Base for the app's activities. It enables vector drawables from resources, locks phones to
 * portrait, reports app activation to the Facebook SDK on each resume, and turns the home button
 * into a back press.
 */
package fr.sysavex.d8d17.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;

import com.facebook.AppEventsLogger;

import fr.sysavex.d8d17.App;
import fr.sysavex.d8d17.R;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Locks the activity in portrait orientation when running on a phone
        if (App.isPhone()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, getString(R.string.PARAM_FACEBOOK_ID));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes through onBackPressed, so a subclass that overrides back
                // handling also changes what the home button does.
                onBackPressed();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }
}
