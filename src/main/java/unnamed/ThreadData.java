/*
 * Holds one thread's name, an importance int and its frames, each FrameInfo being an address,
 * symbol, file, offset and line number.
 */
package unnamed;

public final class ThreadData {
    public String name;
    public int importance;

    public FrameInfo[] frames;
    public static final class FrameInfo {
        public long address;
        public String symbol;
        public String file;
        public long offset;
        public int lineNumber;
    }
}
