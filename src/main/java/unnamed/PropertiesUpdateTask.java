/*
 * Merges caller-supplied properties, after ParamUtils.normalize, into the owner's property map on
 * the worker thread; a key already present is overwritten by the new value.
 */
package unnamed;

import java.util.HashMap;

final class PropertiesUpdateTask implements Runnable {


    final HashMap properties;
    final TrackerCore owner;


    PropertiesUpdateTask(TrackerCore owner, HashMap properties) {
        this.owner=owner;
        this.properties = properties;
    }


    @Override
    public final void run() {
        owner.properties.putAll(ParamUtils.normalize(this.properties));
    }
}
