package app.breadcrumbs;

/**
 * One breadcrumbs event, handed to a {@link BreadcrumbsEventListener}.
 */
public class BreadcrumbsEvent {
}
