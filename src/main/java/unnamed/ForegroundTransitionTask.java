/*
 * Starts or stops the tracker on the worker thread according to the foreground flag. Each branch
 * runs only when running differs from the requested state, so repeated requests change nothing.
 */
package unnamed;

public final class ForegroundTransitionTask implements Runnable {
    final TrackerCore owner;
    final boolean foreground;


    public ForegroundTransitionTask(TrackerCore owner, boolean foreground) {
        this.owner = owner;
        this.foreground = foreground;
    }


    @Override
    public final void run() {
        if (this.foreground && !this.owner.running) {
            this.owner.running = true;
            // Starting restores the state saved by the last stop, then starts the session monitor
            // and the heartbeat with an argument of 3000.
            this.owner.restoreState(this.owner.savedState);
            this.owner.onStarted();
            this.owner.sessionMonitor.start();
            this.owner.heartbeat.start(3000);
        } else if (!this.foreground && this.owner.running) {
            this.owner.running = false;
            // Stopping saves the current state for the next start, puts back the default
            // uncaught-exception handler kept in the owner, and then stops the monitor, heartbeat
            // and dispatcher before quitting the worker itself.
            this.owner.savedState = this.owner.currentState;
            if (Thread.getDefaultUncaughtExceptionHandler() != this.owner.defaultExceptionHandler) {
                Thread.setDefaultUncaughtExceptionHandler(this.owner.defaultExceptionHandler);
            }

            this.owner.sessionMonitor.stop();
            this.owner.heartbeat.stop();
            this.owner.dispatcher.stop();
            this.owner.worker.quit();
        }
    }
}
