package a;

import javax.microedition.midlet.MIDlet;

/** Stand-in for the vendor SDK behind 004_cn's midlet.bridge.MidletBridge: not available here. */
public class MidletSupport {
  public static boolean available = false;

  public static void enter(MIDlet midlet) {
  }

  public static void exit(MIDlet midlet) {
  }
}
