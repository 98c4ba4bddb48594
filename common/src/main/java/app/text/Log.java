package app.text;

/**
 * Console log of the engine. Debug lines are printed only while debug is switched on.
 */
public final class Log {
	public static boolean debug = false;

	public static void info(String msg) {
		System.out.println("[info] " + msg);
	}

	public static void warn(String msg) {
		System.out.println("[warn] " + msg);
	}

	public static void debug(String msg) {
		// The flag is checked on each call, so debug output can be switched at run time.
		if (debug) {
			System.out.println("[debug] " + msg);
		}
	}

	public static void error(String msg) {
		System.out.println("[error] " + msg);
	}
}
