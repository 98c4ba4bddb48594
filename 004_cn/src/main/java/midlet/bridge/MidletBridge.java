/*
 * Static pass-throughs that forward a MIDlet's enter and exit to MidletSupport and report its
 * available flag.
 */
package midlet.bridge;

import a.MidletSupport;

import javax.microedition.midlet.MIDlet;

public final class MidletBridge {
    public static void enter(MIDlet midlet) {
        MidletSupport.enter(midlet);
    }

    public static void exit(MIDlet midlet) {
        MidletSupport.exit(midlet);
    }

    public static boolean isAvailable() {
        return MidletSupport.available;
    }
}
