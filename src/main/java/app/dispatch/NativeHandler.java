package app.dispatch;

/**
 * Handles reports of type {@code NATIVE}.
 */
public interface NativeHandler extends ReportHandler {
}
