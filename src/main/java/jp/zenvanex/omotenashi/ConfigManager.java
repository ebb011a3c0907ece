/*
 * Keeps a static flag that makes getDefaultConfig build either a DebugConfig or a DefaultConfig,
 * each time a new instance.
 */
package jp.zenvanex.omotenashi;

class ConfigManager {

    private static boolean sIsModeDebug;

    public static Config getDefaultConfig() {
        return sIsModeDebug ?
                new DebugConfig() :
                new DefaultConfig();
    }

    public static boolean isModeDebug() {
        return sIsModeDebug;
    }

    public static void setModeDebug(boolean isDebug) {
        sIsModeDebug = isDebug;
    }
}
