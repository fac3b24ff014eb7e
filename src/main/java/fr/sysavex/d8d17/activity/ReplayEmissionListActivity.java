/*
 * Hosts the replay show list and, when the layout also contains the shows pane, forwards each
 * selected show to that pane for loading. A selection made while the pane is absent is kept in
 * pendingContent and passed on again when the list fragment calls onReplayReady. newIntent packs
 * the universe and an optional preselected index as extras.
 */
package fr.sysavex.d8d17.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.sysavex.d8d17.R;
import fr.sysavex.d8d17.fragment.ReplayEmissionListFragment;
import fr.sysavex.d8d17.fragment.ReplayEmissionShowsFragment;
import fr.sysavex.d8d17.model.Universe;
import fr.sysavex.d8d17.model.UniverseContent;

public class ReplayEmissionListActivity extends ActionBarActivity implements
        ReplayEmissionListFragment.MainCallbacks,
        ReplayEmissionListFragment.ItemSelectedListener {
    /**
     * Holds at most one selection; a newer one overwrites an older one.
     */
    private UniverseContent pendingContent;

    public static Intent newIntent(Context context, int selectedContent, Universe universe) {
        Intent intent = new Intent(context, ReplayEmissionListActivity.class);
        intent.putExtra("contents", universe);
        intent.putExtra("universe", universe); // read by the shows pane on tablets
        // -1 means no preselection, and then no selected_content extra is written.
        if (selectedContent != -1) {
            intent.putExtra("selected_content", selectedContent);
        }
        return intent;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay_emission_list);
    }

    @Override
    public final void onItemSelected(UniverseContent content) {
        // Finding the shows fragment means a side pane exists, so it is updated in place instead
        // of the selection being stored.
        ReplayEmissionShowsFragment fragment = (ReplayEmissionShowsFragment)getFragmentManager().findFragmentById(R.id.fragment_replayemissionshows);
        if (fragment != null) {
            fragment.mContent = content;
            fragment.loadVideos();
        } else {
            pendingContent = content;
        }
    }

    @Override
    public final void onReplayReady() {
        if (pendingContent != null) {
            // Passes the held selection through onItemSelected once, then clears the field.
            onItemSelected(pendingContent);
            pendingContent = null;
        }
    }
}
