package ui;

/**
 * Stand-in for the operator shell's screen fade of 007_app: no fade is drawn.
 */
public class ScreenFader {
  public static void setup(int width, int height, boolean[] options) {
  }
}
