package me.jessyan.autosize;

/**
 * Stand-in for the screen-adaptation library's configuration (no registry serves it here).
 * It only keeps the two settings the Application makes; it adapts no screen.
 */
public class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private boolean excludeFontScale;
    private int designWidthInDp;

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public AutoSizeConfig setExcludeFontScale(boolean exclude) {
        excludeFontScale = exclude;
        return this;
    }

    public AutoSizeConfig setDesignWidthInDp(int widthInDp) {
        designWidthInDp = widthInDp;
        return this;
    }
}
