/*
 * Worker-thread step that raises the owner's activity counter by one, unless tracking is
 * suspended, then recomputes activity state.
 */
package unnamed;

final class CounterIncrementTask implements Runnable {

    final TrackerCore owner;

    CounterIncrementTask(TrackerCore owner) {
        this.owner = owner;
    }


    @Override
    public final void run() {
        if (!owner.isSuspended()) {
            owner.activityCounter.getAndIncrement();
            owner.updateActivityState();
        }
    }
}
