/*
 * Interface that supplies a ReportData snapshot through a single getter.
 */
package unnamed;

public interface ReportDataSource {
    ReportData getReportData();
}
