package unnamed;

import java.io.File;
import java.util.Map;

/**
 * A recorded crash report on disk.
 */
interface Report {
    File getFile();

    File[] getFiles();

    String getFileName();

    String getIdentifier();

    Map<String, String> getMetadata();

    void delete();
}
