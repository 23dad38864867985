package tool;

/**
 * Logs one line per call: the calling class, the line that logged and the message.
 */
public class LoggingTool {

	/**
	 * The line number of the statement that called this method.
	 */
	public static int getLineNumber() {
		// Frame 0 is getLineNumber itself, so frame 1 holds the caller's line.
		return new Throwable().getStackTrace()[1].getLineNumber();
	}

	public static void log(Class<?> c, int line, String message) {
		System.out.println(c.getName() + ":" + line + ": " + message);
	}

	public static void logError(Class<?> c, int line, String message) {
		System.err.println(c.getName() + ":" + line + ": " + message);
	}
}
