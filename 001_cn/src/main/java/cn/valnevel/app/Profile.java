package cn.valnevel.app;

/**
 * The player's profile: the stage reached and the gems (red rubies) owned.
 */
public final class Profile {
    /**
     * Both start at zero, and the setters take any value with no range check.
     */
    private int stage = 0;
    private int gems = 0;

    public final void setStage(int stage) { this.stage = stage; }
    public final int getStage() { return stage; }
    public final void setGems(int gems) { this.gems = gems; }
    public final int getGems() { return gems; }
}
