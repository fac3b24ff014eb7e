/*
 * Worker-thread step that lowers the owner's activity counter by one and recomputes activity
 * state.
 */
package unnamed;

final class CounterDecrementTask implements Runnable {

    final TrackerCore owner;

    CounterDecrementTask(TrackerCore owner) {
        this.owner = owner;
    }


    @Override
    public final void run() {
        // The check above zero keeps the counter from going negative when ends outnumber begins.
        if (!owner.isSuspended() && owner.activityCounter.get() > 0) {
            owner.activityCounter.getAndDecrement();
            owner.updateActivityState();
        }
    }
}
