/*
 * Opens the screen listing one show's videos; newIntent stores the show and its universe as
 * extras, and onCreate only sets the layout.
 */
package fr.sysavex.d8d17.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.sysavex.d8d17.R;
import fr.sysavex.d8d17.model.Universe;
import fr.sysavex.d8d17.model.UniverseContent;

public class ReplayEmissionShowsActivity extends ActionBarActivity {
    /**
     * The show goes under the key content and the universe under universe.
     */
    public static Intent newIntent(Context context, UniverseContent content, Universe universe) {
        Intent intent = new Intent(context, ReplayEmissionShowsActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("universe", universe);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay_emission_shows);
    }
}
