/*
 * Runnable that calls the owner's start method when the worker runs it.
 */
package unnamed;

final class StartTask implements Runnable {

    final TrackerCore owner;

    StartTask(TrackerCore owner) {
        this.owner=owner;
    }

    @Override
    public final void run() {
        owner.start();
    }
}
