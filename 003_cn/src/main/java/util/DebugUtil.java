package util;

/**
 * Log and sleep helpers of engine.base.
 */
public final class DebugUtil {
	private DebugUtil() {
	}

	public static void log(String text) {
		System.out.println(text);
	}

	public static void sleep(long millis) {
		try {
			// An interrupt ends the sleep early and is dropped.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
