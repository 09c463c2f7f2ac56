package app.dispatch;

import report.ReportInfo;

/**
 * Dispatches reports to the handler matching their type.
 */
public class Dispatcher implements ReportHandler {

	private final JavaHandler javaHandler;
	private final NativeHandler nativeHandler;
	
	/**
	 * Construct class dispatcher with own handlers.
	 * 
	 * @param javaHandler
	 * 		The {@link JavaHandler} for {@code JAVA} reports.
	 * @param nativeHandler
	 * 		The {@link NativeHandler} for {@code NATIVE} reports.
	 */
	public Dispatcher(JavaHandler javaHandler, NativeHandler nativeHandler) {
		this.javaHandler = javaHandler;
		this.nativeHandler = nativeHandler;
	}

	@Override
	public boolean handle(ReportInfo report, boolean recovered) {
		// Only JAVA and NATIVE reports are routed, and the handlers' own results are not checked.
		// A matched type always yields true; any other type yields false and is left unhandled.
		switch (report.report.getType()) {
		case JAVA:
			javaHandler.handle(report, recovered);
			break;
		case NATIVE:
			nativeHandler.handle(report, recovered);
			break;
		default:
			return false;
		}
		return true;
	}

}
