/*
 * Applies an app-state and a user-state transition to the owner on the worker thread. For each
 * side whose previous and new values differ, it calls exit on the owner's current state, enter on
 * the new one, then a change hook, and only then updates the owner's field.
 */
package unnamed;

final class StateChangeTask implements Runnable {
    final UserState newUserState;
    final ForegroundState newAppState;
    final ForegroundState previousAppState;
    final UserState previousUserState;
    final TrackerCore owner;


    StateChangeTask(TrackerCore owner, ForegroundState appPrevious, ForegroundState appNew, UserState userPrevious, UserState userNew) {
        this.owner = owner;
        this.newAppState = appNew;
        this.previousAppState = appPrevious;
        this.newUserState = userNew;
        this.previousUserState = userPrevious;
    }


    @Override
    public final void run() {
        boolean appStateChanged = false;
        if (previousAppState != newAppState) {
            // Exit is given owner.appState rather than previousAppState. Because the field is
            // assigned only after the hook, onAppStateChanged still sees the old value.
            owner.exitAppState(owner.appState);
            owner.enterAppState(newAppState);
            owner.onAppStateChanged();
            owner.appState = newAppState;
            appStateChanged = true;
        }

        if (previousUserState != newUserState) {
            owner.exitUserState(owner.userState);
            owner.enterUserState(newUserState);
            owner.onUserStateChanged();
            owner.userState = newUserState;
        }

        // The app state is reported after both transitions, so the report comes after any user
        // change; a change to the user state alone is not reported here.
        if (appStateChanged) {
            owner.reportAppState(owner.appState);
        }

    }
}
