/*
 * Removes the owner's pending task from the worker, clears it and recomputes activity state; it
 * does nothing once tracking has stopped or when no task is pending.
 */
package unnamed;

public final class DelayedReleaseTask implements Runnable {
    final TrackerCore owner;

    @Override
    public final void run() {
        if (owner.running && owner.pendingTask != null) {
            owner.worker.remove(owner.pendingTask);
            owner.pendingTask = null;
            owner.updateActivityState();
        }
    }

    public DelayedReleaseTask(TrackerCore owner) {
        this.owner = owner;
    }
}
