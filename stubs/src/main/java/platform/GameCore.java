package platform;

/**
 * Stand-in for the touch handler of the operator shell of 013_app (see MenuHandler): a touch
 * ends the logo or splash at once; the prompts answer keys only.
 */
public class GameCore {
  public static void pointerPressed(int x, int y) {
    MenuHandler.skip = true;
  }
}
