/*
 * Passes a service binder from the connection callback to a thread waiting for it.
 * onServiceConnected puts the binder into a one-slot queue, and takeBinder blocks until a binder
 * is there; takeBinder may be called only once per instance and throws IllegalStateException after
 * that.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

final class BinderConnection implements ServiceConnection {
    boolean bound = false;
    /**
     * Capacity one: a second connect callback blocks in put until the first binder has been taken.
     */
    private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    private BinderConnection() {
    }

    BinderConnection(byte marker) {
        this();
    }

    // Blocks until a binder arrives; may only be called once.
    public final IBinder takeBinder() throws InterruptedException {
        if (this.bound) {
            throw new IllegalStateException();
        } else {
            this.bound = true;
            return this.binderQueue.take();
        }
    }


    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        try {
            this.binderQueue.put(service);
        } catch (InterruptedException e) {
        }

    }


    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
