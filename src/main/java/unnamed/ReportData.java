/*
 * Plain mutable holder for one report: timestamp, app identity, libraries, threads, signals and
 * device state.
 */
package unnamed;

public final class ReportData {
    public long timestamp;

    public AppIdentity appInfo;

    public LibraryEntry[] libraries;

    public ThreadData[] threads;
    public Signal[] signals;
    public DeviceState deviceState;
}
