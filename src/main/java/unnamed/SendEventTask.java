package unnamed;

/**
 * Sets the tracker's pixel URL when run. Analytics.setPixelUrl has already filtered out null and
 * empty URLs.
 */
final class SendEventTask implements Runnable {
    final String pixelUrl;

    final TrackerCore owner;

    SendEventTask(TrackerCore owner, String pixelUrl) {
        this.owner=owner;
        this.pixelUrl = pixelUrl;
    }


    @Override
    public final void run() {
        owner.setPixelUrl(this.pixelUrl);
    }
}
