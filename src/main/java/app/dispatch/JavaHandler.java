package app.dispatch;

/**
 * Handles reports of type {@code JAVA}.
 */
public interface JavaHandler extends ReportHandler {
}
