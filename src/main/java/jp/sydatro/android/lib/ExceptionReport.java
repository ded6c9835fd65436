/*
 * Turns a caught exception into one text line and sends it through WNTracker.
 */
package jp.sydatro.android.lib;

import jp.sydatro.android.util.WNTracker;

public class ExceptionReport {

	private static final String TAG = ExceptionReport.class.getSimpleName();


	public static void log(Exception e) {
		sendException(e);
	}

	private static void stdout(Exception e) {
		e.printStackTrace();
	}

	private static void sendException(Exception e) {
		// For an IOException("x") thrown in Foo.bar, this reads "IOException: java.io.IOException:
		// x: Foo(12): bar" with the top frame appended. The line is sent with a "[catch]" prefix.
		String description = String.format("%s: %s", e.getClass().getSimpleName(), e.toString());
		StackTraceElement[] trace = e.getStackTrace();
		if (trace != null && trace.length > 0 && trace[0] != null) {
			description += String.format(": %s(%d): %s", trace[0].getClassName(), trace[0].getLineNumber(),
					trace[0].getMethodName());
		}

		sendRawException(description);
	}

	public static void sendRawException(String description) {
		String prefix = "[catch]";
		WNTracker.sendException(prefix + description);
	}
}
