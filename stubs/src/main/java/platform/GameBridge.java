package platform;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the vendor platform SDK behind 001_cn's app.bridge.MidletBridge: not available
 * here; no flag is ever set and nothing is loaded.
 */
public class GameBridge {
  public static Object loader = null;
  public static boolean available = false;

  public static void start(MIDlet midlet) {
  }

  public static void stop(MIDlet midlet) {
  }

  public static boolean isFlagSet(int bit) {
    return false;
  }

  public static boolean checkFlag(String sig, int bit) {
    return false;
  }

  public static boolean isReady() {
    return false;
  }

  public static void reset() {
  }

  public static String getVersion() {
    return "";
  }

  public static void shutdown() {
  }
}
