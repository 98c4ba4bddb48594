package platform;

/**
 * Stand-in for the trial state of 005_cn: the game stays a trial (enabled), nothing here unlocks
 * it, and a key on the trial screen goes on to the menu.
 */
public class TrialState {
    public static boolean enabled = true;
    public static boolean returnToCover = false;

    public static boolean handleKey(int keyCode) {
        return keyCode == -6 || keyCode == -7;
    }
}
