/*
 * Replaces the owner's session on the worker thread, but only while the tracker is running; a
 * session set after stop is dropped.
 */
package unnamed;

public final class SetSessionTask implements Runnable {
    final TrackerCore owner;
    final SessionInfo session;


    public SetSessionTask(TrackerCore owner, SessionInfo session) {
        this.owner = owner;
        this.session = session;
    }


    @Override
    public final void run() {
        if (owner.running) {
            owner.session = session;
        }
    }
}
