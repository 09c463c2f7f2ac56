package crashreport;

import java.io.File;

/**
 * Where crash reports are found.
 */
public final class ReportFiles {

    public interface Provider {
        File[] getCompleteSessionFiles();

        File[] getNativeReportFiles();
    }

    /**
     * Reports kept in one folder: each file is a complete session, each sub-folder a native crash.
     */
    public static Provider inFolder(final File folder) {
        return new Provider() {
            @Override
            public File[] getCompleteSessionFiles() {
                return folder.listFiles(File::isFile);
            }

            @Override
            public File[] getNativeReportFiles() {
                return folder.listFiles(File::isDirectory);
            }
        };
    }

    private ReportFiles() {
    }
}
