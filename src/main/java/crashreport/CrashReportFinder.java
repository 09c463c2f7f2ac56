/*
 * Finds crash report files through a ReportFiles.Provider and wraps them as Report objects.
 * Complete session files become FileReports and native report files become NativeReports.
 * hasReports answers whether any exist without building the list, and deletion is delegated to
 * each report's remove.
 */
package crashreport;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import diagnostics.DiagnosticsLogger;
import report.FileReport;
import report.NativeReport;
import report.Report;

public class CrashReportFinder {

    private final ReportFiles.Provider reportSource;

    public CrashReportFinder(ReportFiles.Provider reportSource) {
        this.reportSource = reportSource;
    }

    /**
     * Queries the provider again on every call; a null array counts the same as an empty one.
     */
    public boolean hasReports() {
        File[] completeSessionsFiles = reportSource.getCompleteSessionFiles();
        File[] nativeCrashFiles = reportSource.getNativeReportFiles();

        if(completeSessionsFiles != null && completeSessionsFiles.length > 0) {
            return true;
        }

        if(nativeCrashFiles != null && nativeCrashFiles.length > 0) {
            return true;
        }

        return false;
    }

    public void deleteReport(Report report) {
        report.remove();
    }

    public void deleteReports(List<Report> reportList) {
        // If one remove throws, the reports after it in the list are not removed.
        for (Report report : reportList) {
            deleteReport(report);
        }
    }

    public List<Report> findReports() {
        DiagnosticsLogger.getLogger().log("Checking for crash reports...");
        File[] completeSessionFiles = reportSource.getCompleteSessionFiles();
        File[] nativeCrashFiles = reportSource.getNativeReportFiles();

        // Session reports come first in the list, then native ones, each in the order the provider
        // returns them.
        final List<Report> reports = new LinkedList<Report>();
        if(completeSessionFiles != null) {
            for(File file : completeSessionFiles) {
                // Only session files are logged one by one; native reports are added without a log
                // line.
                DiagnosticsLogger.getLogger().log("Found crash report " + file.getPath());
                reports.add(new FileReport(file));
            }
        }

        if(nativeCrashFiles != null) {
            for(File nativeCrashDir : nativeCrashFiles) {
                reports.add(new NativeReport(nativeCrashDir));
            }
        }

        // When neither source has files, an empty list is returned rather than null.
        if(reports.isEmpty()) {
            DiagnosticsLogger.getLogger().log("No reports found.");
        }

        return reports;
    }
}
