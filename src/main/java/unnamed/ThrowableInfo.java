/*
 * Converts a Throwable into a snapshot of its localized message, class name, filtered stack trace
 * and cause chain, all fixed at construction.
 */
package unnamed;

/**
 * 不可变的 Throwable 信息结构：字段均为 public final
 */
final class ThrowableInfo {
    public final String message;
    public final String className;
    public final StackTraceElement[] stackTrace;
    public final ThrowableInfo cause;

    public ThrowableInfo(final Throwable throwable,
                         final StackTraceFilter filter) {
        this.message = throwable.getLocalizedMessage();
        this.className = throwable.getClass().getName();
        this.stackTrace = filter.filterFrames(throwable.getStackTrace());

        Throwable inputCause = throwable.getCause();
        // Recurses once per cause, so a chain of n throwables gives n linked objects, each with
        // frames from the same filter.
        this.cause = inputCause == null ? null : new ThrowableInfo(inputCause, filter);
    }
}
