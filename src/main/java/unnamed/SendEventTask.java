package unnamed;

/**
 * Reports one screen name when run. Analytics.trackScreen has already filtered out null and empty
 * names.
 */
final class SendEventTask implements Runnable {
    final String data;

    final TrackerCore owner;

    SendEventTask(TrackerCore owner, String data) {
        this.owner=owner;
        this.data = data;
    }


    @Override
    public final void run() {
        owner.reportScreen(this.data);
    }
}
