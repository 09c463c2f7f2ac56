/*
 * Presents one file on disk as a JAVA report. Caller-given headers are copied and exposed
 * read-only, and removal logs the path before deleting the file.
 */
package report;

import diagnostics.DiagnosticsLogger;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FileReport implements Report {
    private final Map<String, String> customHeaders;
    private final File file;
    private final File[] files;

    @Override
    public Map<String, String> getCustomHeaders() {
        return Collections.unmodifiableMap(this.customHeaders);
    }

    @Override
    public File getFile() {
        return this.file;
    }

    @Override
    public String getFileName() {
        return getFile().getName();
    }

    @Override
    public File[] getFiles() {
        // The array is built once in the constructor and returned as is, holding only the main
        // file.
        return this.files;
    }

    // File name without its extension
    @Override
    public String getIdentifier() {
        String fileName = getFileName();
        // "crash.log" gives "crash"; a name without a '.' is its own identifier.
        int dot = fileName.lastIndexOf('.');
        // lastIndexOf strips only the last extension: "trace.tar.gz" gives "trace.tar".
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    @Override
    public Report.ReportType getType() {
        return Report.ReportType.JAVA;
    }

    @Override
    public void remove() {
        DiagnosticsLogger.getLogger().log("Removing report at " + this.file.getPath());
        this.file.delete();
    }

    public FileReport(File file) {
        this(file, Collections.emptyMap());
    }

    public FileReport(File file, Map<String, String> map) {
        this.file = file;
        this.files = new File[]{file};
        // Copying the map means later changes to the caller's map do not reach this report.
        this.customHeaders = new HashMap<>(map);
    }
}
