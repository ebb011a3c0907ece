/*
 * String constants used as key names for API request and log fields, grouped by topic; each value
 * spells its constant's name except DISPLAY_TYPE.
 */
package jp.zenvanex.omotenashi;

final class ApiRequestKey {
    // ----- 共通ログ項目 -----
    public static final String APP_VIEWER_ID = "APP_VIEWER_ID";
    public static final String DEVICE_INFO   = "DEVICE_INFO";
    public static final String IP_ADDRESS    = "IP_ADDRESS";
    public static final String OS            = "OS";
    public static final String EVENT_ID      = "EVENT_ID";

    // ----- 共通ログ項目 -----
    public static final String IS_SANDBOX = "IS_SANDBOX";

    // ----- デバイス情報 -----
    public static final String OS_VERSION   = "OS_VERSION";
    public static final String DEVICE_MODEL = "DEVICE_MODEL";
    public static final String CARRIER      = "CARRIER";

    // ----- 広告系 -----
    public static final String AD_TYPE     = "AD_TYPE";
    /**
     * The sent key is "DISP_TYPE", so code matching on the wire name must use that spelling, not
     * the constant's name.
     */
    public static final String DISPLAY_TYPE = "DISP_TYPE";
    public static final String SIZE_TYPE   = "SIZE_TYPE";
    public static final String POSITION    = "POSITION";

    public static final String SHOW_ID     = "SHOW_ID";
    public static final String SCREEN_SIZE = "SCREEN_SIZE";

    /**
     * The private constructor keeps this a holder of constants only.
     */
    private ApiRequestKey() {
    }
}
