/*
 * Reads the app id and option strings through the given Config and strips their prefixes. A key
 * missing from the config is logged and turned into "", so both getters never return null.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

final class ConfigReader {
    private static final String PREFIX_APP_ID = "appid_";
    private static final String PREFIX_APP_OPTION = "opt_";

    @NonNull
    private final Config mConfig;

    public ConfigReader(@NonNull Config config) {
        mConfig = config;
    }

    /**
     * アプリケーションを表すID。
     * <p>
     * AndroidManifest.xmlにおいて、
     * <p>
     * ```
     * <meta-data android:name="OMOTENASHI_SDK_APP_ID" android:value="appid_xxxxxxxxxxxxxxxx" />
     * ```
     * <p>
     * のように設定をすることで、この値の参照が可能になります。
     * このとき、リソース値の先頭に設定されていると思われる文字列"appid_"を除いたものが本メソッドから返る値です。
     */
    @NonNull
    public final String getAppId() {

        // With a DefaultConfig this may throw InvalidSettingException when the manifest has no
        // meta-data block at all.
        String result = mConfig.get("OMOTENASHI_SDK_APP_ID");

        if (result == null) {
            OmoteLog.e("%s is not defined in AndroidManifest.xml.", "OMOTENASHI_SDK_APP_ID");
            return "";
        }

        // replace removes every occurrence, not only a leading one: "appid_abc" becomes "abc", and
        // "x_appid_y" becomes "x_y".
        return result.replace(PREFIX_APP_ID, "");
    }

    /**
     * オプション値。
     * <p>
     * AndroidManifest.xmlにおいて
     * <p>
     * ```
     * <meta-data android:name="OMOTENASHI_SDK_APP_OPTIONS" android:value="opt_xxx" />
     * ```
     * <p>
     * のように設定することで、この値を参照できるようになります。
     * このとき、リソース値の先頭に設定されていると思われる文字列"opt_"を除いたものが本メソッドから返る値です。
     */
    @NonNull
    public final String getAppOptions() {

        String result = mConfig.get("OMOTENASHI_SDK_APP_OPTIONS");

        if (result == null) {
            OmoteLog.e("%s is not defined in AndroidManifest.xml.", "OMOTENASHI_SDK_APP_OPTIONS");
            return "";
        }

        // Same rule as the app id: "opt_debug" yields "debug".
        return result.replace(PREFIX_APP_OPTION, "");
    }

}
