/*
 * A one-method callback, so a lambda can implement it.
 */
package app.breadcrumbs;

/**
 * Receives breadcrumbs events.
 */
public interface BreadcrumbsEventListener {
    void onBreadcrumbsEvent(BreadcrumbsEvent breadcrumbsEvent);
}
