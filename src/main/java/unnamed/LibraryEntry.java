/*
 * Mutable holder for a library's path, build id and address range.
 */
package unnamed;

public final class LibraryEntry {
    public String path;
    public String buildId;
    public long startAddress;
    public long endAddress;
}
