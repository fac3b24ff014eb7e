package unnamed;

/**
 * A signal recorded with a native crash; ReportData holds them.
 */
public final class Signal {
}
