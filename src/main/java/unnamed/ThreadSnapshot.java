package unnamed;

/**
 * The state of one thread handed to ReportSession.writeReport.
 */
public final class ThreadSnapshot {
}
