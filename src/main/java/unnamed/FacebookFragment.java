/*
 * Base fragment for screens with a share action. It forwards each lifecycle step and each activity
 * result to the Facebook SDK's UiLifecycleHelper. It also replaces the options menu with
 * fragment_base, whose share item calls the subclass's onShareSelected. The helper is built in
 * onCreate, so every later callback relies on onCreate having run first.
 */
package unnamed;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import fr.sysavex.d8d17.R;

public abstract class FacebookFragment extends Fragment {

    private UiLifecycleHelper facebookHelper;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        // The session callback is empty, so session state changes trigger nothing here.
        facebookHelper = new UiLifecycleHelper(getActivity(),
                new Session.StatusCallback() {
                    @Override
                    public final void call(final Session session,
                            final SessionState state, final Exception exception) {

                    }
                });
        // Given the saved bundle so the helper can restore what it wrote in onSaveInstanceState.
        facebookHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        facebookHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        facebookHelper.onPause();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        facebookHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        facebookHelper.onDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share dialog results come back through this callback: an error shows share_not_sent in a
        // long toast, and completion does nothing.
        facebookHelper.onActivityResult(requestCode, resultCode, data,
                new FacebookDialog.Callback() {
                    @Override
                    public final void onError(
                            final FacebookDialog.PendingCall pendingCall,
                            final Exception error, final Bundle data) {
                        Toast.makeText(getActivity(), R.string.share_not_sent, Toast.LENGTH_LONG)
                                .show();
                        final StringBuilder logInformation = new StringBuilder()
                                .append(String.format("Error: %s",
                                        error.toString())).append(data);
                    }

                    @Override
                    public final void onComplete(
                            final FacebookDialog.PendingCall pendingCall,
                            final Bundle data) {} // Not used
                });
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or other fragments, so only
        // fragment_base's items show.
        menu.clear();
        inflater.inflate(R.menu.fragment_base, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The share item is consumed here; any other item goes to the default handling.
        if (item.getItemId() == R.id.share) {
            onShareSelected();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Called when the share menu item is picked; each subclass decides what to share.
     */
    protected abstract void onShareSelected();
}
