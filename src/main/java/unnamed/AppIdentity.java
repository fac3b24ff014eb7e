package unnamed;

/**
 * Immutable after construction; the package name, version and build time are kept as passed in.
 */
public final class AppIdentity {
    public AppIdentity(String bundleId, String version, long buildTime) {
        this.packageName = bundleId;
        this.versionName = version;
        this.buildTime = buildTime;
    }

    public final String packageName;
    public final String versionName;
    public final long buildTime;
}
