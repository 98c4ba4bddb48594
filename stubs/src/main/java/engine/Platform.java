package engine;

/**
 * Stand-in for the operator platform layer of 009_app: init does nothing and no feature is
 * restricted.
 */
public final class Platform {
    public static boolean restricted = false;

    public static void init() {
    }
}
