/*
 * Static pass-through from app code to platform.GameBridge. Each method forwards its argument and
 * result unchanged and keeps no state of its own, so call order and behaviour are whatever
 * GameBridge defines.
 */
package app.bridge;

import platform.GameBridge;

import javax.microedition.midlet.MIDlet;

public final class MidletBridge {

    public static void start(MIDlet midlet)                        { GameBridge.start(midlet); }
    public static void stop(MIDlet midlet)                         { GameBridge.stop(midlet); }
    public static boolean isFlagSet(int bit)                       { return GameBridge.isFlagSet(bit); }
    public static boolean checkFlag(String sig, int bit)           { return GameBridge.checkFlag(sig, bit); }
    public static boolean isReady()                                { return GameBridge.isReady(); }
    public static void reset()                                     { GameBridge.reset(); }
    public static String getVersion()                              { return GameBridge.getVersion(); }
    public static void shutdown()                                  { GameBridge.shutdown(); }

    /**
     * Unlike the forwarding methods above, these two read GameBridge's static fields directly;
     * isLoaded only checks that loader is non-null.
     */
    public static boolean isLoaded() { return GameBridge.loader != null; }
    public static boolean isAvailable() { return GameBridge.available; }
}
