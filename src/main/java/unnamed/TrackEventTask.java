/*
 * Hands a hit type and its data map to the owner's sendHit when the worker runs it; the task
 * itself holds the caller's map reference.
 */
package unnamed;

import java.util.HashMap;

final class TrackEventTask implements Runnable {
    final HitType type;
    final HashMap data;
    final TrackerCore owner;


    TrackEventTask(TrackerCore owner, HitType type, HashMap data) {
        this.owner=owner;
        this.type = type;
        this.data = data;

    }


    @Override
    public final void run() {
        owner.sendHit(type, data);
    }
}
