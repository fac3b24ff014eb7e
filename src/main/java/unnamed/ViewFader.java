/*
 * Shows and hides views with alpha animations run on each view's own ViewPropertyAnimator. Both
 * methods first cancel whatever animation the view has running, so the latest call decides the
 * outcome. fadeIn resets the alpha of a hidden view before fading it up. fadeOut sets the view
 * GONE only if its own fade ran to the end.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Fades views in and out. fadeIn makes a hidden view visible; fadeOut leaves it GONE. A duration of
 * 0 acts at once.
 */
public final class ViewFader {

    private ViewFader() {
    }

    public static void fadeIn(View view, int durationMs, int delayMs) {
        // Cancelling first stops a running fadeOut; its listener marks itself cancelled, so it
        // will not set the view GONE when its end callback follows.
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            // A hidden view starts from fully transparent, so it fades up from nothing instead of
            // showing at whatever alpha it last had.
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        if (durationMs == 0) {
            view.setAlpha(1f);
        } else {
            // setListener(null) drops a listener an earlier fadeOut left on the view's animator,
            // which would otherwise hide the view when this fade ends.
            view.animate().alpha(1f).setDuration(durationMs).setStartDelay(delayMs).setListener(null);
        }
    }

    public static void fadeOut(final View view, int durationMs, int delayMs) {
        view.animate().cancel();
        if (durationMs == 0) {
            view.setVisibility(View.GONE);
            return;
        }
        view.animate().alpha(0f).setDuration(durationMs).setStartDelay(delayMs)
                .setListener(new AnimatorListenerAdapter() {
                    // Android calls onAnimationEnd after onAnimationCancel too, so this flag keeps
                    // a cancelled fade from hiding a view that a later fadeIn has shown.
                    private boolean cancelled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!cancelled) {
                            view.setVisibility(View.GONE);
                        }
                    }
                });
    }
}
