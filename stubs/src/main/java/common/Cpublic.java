package common;

/**
 * Stand-in for the operator shell's shared screen settings of 008_app: the MIDlet sets them once
 * at start (full screen, screen size, soft-key codes).
 */
public class Cpublic {
  public static boolean fullScreen;
  public static int screenWidth;
  public static int screenHeight;
  /** The soft-key codes (left, right). */
  public static int[] softKeys;
}
