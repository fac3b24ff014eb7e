/*
 * Wraps one report file as a Report. The file list holds just that file, the identifier is the
 * name before its last dot, and metadata is a private copy of the given map that callers see
 * read-only. delete removes the file from disk.
 */
package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class ReportFile implements Report {
    private final File file;
    private final File[] files;
    private final Map<String, String> metadata;

    public ReportFile(File file) {
        this(file, Collections.<String, String>emptyMap());
    }

    public ReportFile(File file, Map<String, String> metadata) {
        this.file = file;
        this.files = new File[] {file};
        this.metadata = new HashMap<>(metadata);
        // For an empty file, DefaultMetadata.ENTRIES are merged over the given metadata, replacing
        // values for any shared keys; the length is checked only once, here.
        if (this.file.length() == 0) {
            this.metadata.putAll(DefaultMetadata.ENTRIES);
        }
    }

    @Override
    public final File getFile() {
        return file;
    }

    @Override
    public final File[] getFiles() {
        return files;
    }

    @Override
    public final String getFileName() {
        return file.getName();
    }

    @Override
    public final String getIdentifier() {
        final String fileName = getFileName();
        final int dotPosition = fileName.lastIndexOf('.');
        // Example: "abc.cls" gives "abc", and "a.b.cls" gives "a.b"; the name must contain a dot,
        // since lastIndexOf returns -1 otherwise and substring(0, -1) throws.
        return fileName.substring(0, dotPosition);
    }

    @Override
    public final Map<String, String> getMetadata() {
        return Collections.unmodifiableMap(metadata);
    }

    @Override
    public final void delete() {
        Logger.getLogger();
        new StringBuilder("Removing report at ").append(file.getPath());
        file.delete();
    }
}
