/*
 * Tests how CrashReportFinder reads a report folder. A plain file is a Java report named after the
 * file, and a subdirectory holding a dump is a native report named after the directory. The folder
 * starts empty, gets one report of each kind, and is emptied by deleteReports.
 */
package crashreport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import report.FileReport;
import report.Report;

@RunWith(RobolectricTestRunner.class)
public class CrashReportFinderTest {
    @Test
    public void findsSessionAndNativeReportsAndDeletesThem() throws Exception {
        File folder = Files.createTempDirectory("reports").toFile();
        CrashReportFinder finder = new CrashReportFinder(ReportFiles.inFolder(folder));
        assertFalse(finder.hasReports());
        assertTrue(finder.findReports().isEmpty());

        File session = new File(folder, "session");
        assertTrue(session.createNewFile());
        File nativeDir = new File(folder, "native1");
        assertTrue(nativeDir.mkdir());
        assertTrue(new File(nativeDir, "minidump.dmp").createNewFile());
        assertTrue(finder.hasReports());

        List<Report> reports = finder.findReports();
        assertEquals(2, reports.size());
        // In this layout the Java report comes first and the native report second.
        Report java = reports.get(0);
        assertEquals(Report.ReportType.JAVA, java.getType());
        assertEquals("session", java.getIdentifier());
        // The identifier drops the file extension, so "crash.log" becomes "crash".
        assertEquals("crash", new FileReport(new File("crash.log")).getIdentifier());
        assertArrayEquals(new File[]{session}, java.getFiles());
        assertEquals(Report.ReportType.NATIVE, reports.get(1).getType());
        assertEquals("native1", reports.get(1).getIdentifier());

        finder.deleteReports(reports);
        // Deleting removes the native report's directory as well as the session file.
        assertEquals(0, folder.list().length);
    }
}
