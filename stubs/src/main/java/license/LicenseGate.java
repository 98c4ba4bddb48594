package license;

/**
 * Stand-in for the licence/trial service of 004_cn: nothing can be bought here, so the game
 * stays behind its licence screen as the code has it.
 */
public class LicenseGate {
  public static boolean trialActive = false;
  public static boolean purchasable = false;

  public static boolean isConfirmKey(int keyCode) {
    return keyCode == -6 || keyCode == -5;
  }
}
