/*
 * Listens for breadcrumbs events and, for each one, only writes a fixed message to the diagnostics
 * logger.
 */
package app.breadcrumbs;

import diagnostics.DiagnosticsLogger;

public class BreadcrumbsRegistrar implements BreadcrumbsEventListener {
    @Override
    public void onBreadcrumbsEvent(BreadcrumbsEvent breadcrumbsEvent) {
        DiagnosticsLogger.getLogger().log("Could not register handler for breadcrumbs events.");
    }
}
