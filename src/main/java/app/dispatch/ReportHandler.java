package app.dispatch;

import report.ReportInfo;

/**
 * Handles a report.
 */
public interface ReportHandler {

	/**
	 * Handles the given report, passing on the {@code recovered} flag.
	 *
	 * @return {@code true} if the report was handled
	 */
	boolean handle(ReportInfo report, boolean recovered);
}
