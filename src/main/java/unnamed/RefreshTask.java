/*
 * Worker-thread step that recomputes the owner's states and then publishes them, in that order.
 */
package unnamed;

final class RefreshTask implements Runnable {

    final TrackerCore owner;

    RefreshTask(TrackerCore owner) {
        this.owner = owner;
    }


    @Override
    public final void run() {
        owner.refreshStates();
        owner.publishStates();
    }
}
