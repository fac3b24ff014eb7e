/*
 * Runnable that asks the owner's dispatcher to flush when the worker runs it.
 */
package unnamed;

final class FlushTask implements Runnable {

    final TrackerCore owner;

    FlushTask(TrackerCore owner) {
        this.owner=owner;
    }


    @Override
    public final void run() {
        owner.dispatcher.flush();
    }
}
