package billing;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the billing service of 005_cn: unavailable, and nothing is ever paid.
 */
public class BillingService {
    public static boolean isAvailable() {
        return false;
    }

    public static void launch(MIDlet midlet) {
    }

    public static void open(MIDlet midlet) {
    }
}
