/*
 * Checks that Dispatcher sends a FileReport to the first handler and a NativeReport to the second,
 * passing the recovered flag through unchanged, and that handle returns true for both.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import report.FileReport;
import report.NativeReport;
import report.ReportInfo;

public class DispatcherTest {
    @Test
    public void routesEachReportToTheHandlerOfItsType() {
        List<String> handled = new ArrayList<>();
        Dispatcher dispatcher = new Dispatcher(
                (report, recovered) -> handled.add("java " + report.identifier + " " + recovered),
                (report, recovered) -> handled.add("native " + report.identifier + " " + recovered));
        assertTrue(dispatcher.handle(new ReportInfo("j", "p", new FileReport(new File("j.cls"))), true));
        assertTrue(dispatcher.handle(new ReportInfo("n", "p", new NativeReport(new File("n"))), false));
        // Each handler ran once, with its report's identifier and the flag it was given.
        assertEquals(List.of("java j true", "native n false"), handled);
    }
}
