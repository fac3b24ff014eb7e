/*
 * Headless fragment that forwards its host activity's lifecycle callbacks as Lifecycle events to
 * the activity's LifecycleRegistry. register attaches at most one instance per activity under a
 * fixed tag. After that, each fragment callback calls its super method first and then dispatches
 * the matching event. Activities that expose no LifecycleRegistry get no events.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LifecycleRegistryOwner;
import android.os.Bundle;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ReportFragment extends Fragment {
    private ReportFragment.ReportMarker reportTarget;

    public ReportFragment() {
    }

    public static void register(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // The tag lookup makes register idempotent: a second call for the same activity adds
        // nothing.
        if (fragmentManager.findFragmentByTag("android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            fragmentManager.beginTransaction().add(new ReportFragment(), "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            // commit alone is asynchronous. Running pending transactions at once attaches the
            // fragment before register returns, so an immediate second call finds it by tag
            // instead of adding a duplicate.
            fragmentManager.executePendingTransactions();
        }

    }


    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ON_CREATE is sent from onActivityCreated, so the host activity has completed onCreate
        // when it is dispatched.
        this.dispatchEvent(Lifecycle.Event.ON_CREATE);
    }


    @Override
    public final void onStart() {
        super.onStart();
        this.dispatchEvent(Lifecycle.Event.ON_START);
    }


    @Override
    public final void onResume() {
        super.onResume();
        this.dispatchEvent(Lifecycle.Event.ON_RESUME);
    }


    @Override
    public final void onPause() {
        super.onPause();
        this.dispatchEvent(Lifecycle.Event.ON_PAUSE);
    }


    @Override
    public final void onStop() {
        super.onStop();
        this.dispatchEvent(Lifecycle.Event.ON_STOP);
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.dispatchEvent(Lifecycle.Event.ON_DESTROY);
        // Drops the reportTarget reference once ON_DESTROY has been dispatched.
        this.reportTarget = null;
    }

    private void dispatchEvent(Lifecycle.Event event) {
        Activity activity = this.getActivity();
        // LifecycleRegistryOwner is checked first because its getLifecycle is typed to return a
        // LifecycleRegistry, so no further type check is needed.
        if (activity instanceof LifecycleRegistryOwner) {
            ((LifecycleRegistryOwner) activity).getLifecycle().handleLifecycleEvent(event);
        } else if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            // A LifecycleOwner backed by some other Lifecycle type has no handleLifecycleEvent, so
            // its events are skipped.
            if (lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry) lifecycle).handleLifecycleEvent(event);
            }
        }

    }

    /**
     * Empty marker type, used only as the type of reportTarget.
     */
    interface ReportMarker {
    }
}
