/*
 * Interface for a session that takes reports of custom attributes, a timestamp, an export type and
 * thread snapshots.
 */
package unnamed;

import java.util.List;
import java.util.Map;

interface ReportSession {
    void start();

    void writeReport(Map<String, String> customAttributes,
                     long timestamp,
                     String exportType,
                     List<ThreadSnapshot> threads);

    void stop();

    void flush();
}
