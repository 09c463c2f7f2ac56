/*
 * A crash report kept on disk, which lets callers read its files and headers and remove it
 * whatever its type.
 */
package report;

import java.io.File;
import java.util.Map;

/**
 * A crash report stored on disk.
 */
public interface Report {

    enum ReportType {
        JAVA,
        NATIVE
    }

    Map<String, String> getCustomHeaders();

    File getFile();

    String getFileName();

    File[] getFiles();

    String getIdentifier();

    ReportType getType();

    void remove();
}
