/*
 * Exposes one native crash directory through the Report interface. The directory name serves as
 * both file name and identifier, and there are no custom headers. remove deletes each listed file
 * before the directory itself, logging every deletion.
 */
package report;

import diagnostics.DiagnosticsLogger;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * Report backed by a directory holding the files of one native crash, always of type NATIVE.
 */
public class NativeReport implements Report {
    private final File directory;

    public NativeReport(File directory) {
        this.directory = directory;
    }

    @Override
    public Map<String, String> getCustomHeaders() {
        return Collections.emptyMap();
    }

    @Override
    public File getFile() {
        return directory;
    }

    @Override
    public String getFileName() {
        return directory.getName();
    }

    @Override
    public File[] getFiles() {
        // listFiles returns null when the directory is missing or cannot be read, which is why
        // remove checks for null.
        return directory.listFiles();
    }

    @Override
    public String getIdentifier() {
        return directory.getName();
    }

    @Override
    public Report.ReportType getType() {
        return Report.ReportType.NATIVE;
    }

    @Override
    public void remove() {
        // Files go first because File.delete does not remove a directory that still holds entries.
        File[] files = getFiles();
        if (files != null) {
            for (File file : files) {
                DiagnosticsLogger.getLogger().log("Removing native report file at " + file.getPath());
                file.delete();
            }
        }
        DiagnosticsLogger.getLogger().log("Removing native report directory at " + directory.getPath());
        directory.delete();
    }
}
