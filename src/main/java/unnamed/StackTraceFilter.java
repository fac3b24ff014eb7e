package unnamed;

/**
 * Transforms a stack trace before it is recorded.
 **/
interface StackTraceFilter {
    /**
     * @param input the full stack trace
     * @return the stack trace to record
     */
    StackTraceElement[] filterFrames(StackTraceElement[] input);
}
