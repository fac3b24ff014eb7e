package unnamed;

import com.google.protobuf.ByteString;

/**
 * The log a crash session event carries; it is cleared once written.
 */
interface CrashDataSource {
    /** @return the log bytes, or null when there is none */
    ByteString getPayload();

    void clear();
}
