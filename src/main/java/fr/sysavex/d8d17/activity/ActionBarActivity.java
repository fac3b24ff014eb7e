/*
 * Wraps every content view in a shared layout that holds a toolbar and a content frame. Each
 * setContentView overload sets that layout, adds the caller's view into the frame, and installs
 * the toolbar as the support action bar with an up button and no title.
 */
package fr.sysavex.d8d17.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import fr.sysavex.d8d17.R;

public class ActionBarActivity extends BaseActivity {

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.action_bar_layout);

        FrameLayout container = (FrameLayout) findViewById(R.id.content_frame);
        container.addView(view, params);

        setupToolbar(R.id.toolbar);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(R.layout.action_bar_layout);

        FrameLayout container = (FrameLayout) findViewById(R.id.content_frame);
        container.addView(view);

        setupToolbar(R.id.toolbar);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.action_bar_layout);

        FrameLayout container = (FrameLayout) findViewById(R.id.content_frame);
        // Inflated with the container as parent but not attached, so the frame's layout params
        // apply; it is then added explicitly.
        View view = getLayoutInflater().inflate(layoutResID, container, false);
        container.addView(view);

        setupToolbar(R.id.toolbar);
    }

    private Toolbar setupToolbar(int toolbarId) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // This must run after action_bar_layout is set, because the toolbar is only found once
        // that layout is in place.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        return toolbar;
    }

}
