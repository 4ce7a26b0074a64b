// Stand-in for AndroidAutoSize's AutoSizeConfig (screen-density adaptation library, not served):
// this stand-in does no density scaling, so the custom-fragment setting has no effect.
package me.jessyan.autosize;

public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The flag is discarded here, while the library stores it before returning the same instance.
     */
    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        return this;
    }
}
