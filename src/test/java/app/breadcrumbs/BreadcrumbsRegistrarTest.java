/*
 * Checks that handling a breadcrumbs event with no registered handler writes a log message, read
 * as the newest entry captured by Robolectric's ShadowLog.
 */
package app.breadcrumbs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BreadcrumbsRegistrarTest {
    @Test
    public void logsThatNoHandlerWasRegistered() {
        new BreadcrumbsRegistrar().onBreadcrumbsEvent(new BreadcrumbsEvent());
        assertEquals("Could not register handler for breadcrumbs events.",
                ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).msg);
    }
}
