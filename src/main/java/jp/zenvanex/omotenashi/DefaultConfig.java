/*
 * Resolves config values first from the application's manifest meta-data, then from defaults
 * filled by set. The ApplicationInfo and each value found in the manifest are cached in static
 * fields, so every instance shares them and they are never refreshed. Component must be set up
 * before get is called.
 */
package jp.zenvanex.omotenashi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class DefaultConfig implements Config {

    private static final Map<String, String> sDefaultValues;
    @NonNull
    private static final Map<String, String> mCachedPair;
    @Nullable
    private static ApplicationInfo mCachedInfo;
    private static boolean sIsDebugMode = false;

    static {
        sDefaultValues = new ConcurrentHashMap<String, String>() {
            private static final long serialVersionUID = 6137533681099709619L;
        };
        mCachedPair = new ConcurrentHashMap<>();
    }

    /**
     * 指定されたキーから設定値を取得する。
     * <p>
     * 設定値が見つからない場合はデフォルト値、それも見つからない場合は null を返す。
     *
     * @param key 設定値を取得するためのキー。
     *
     * @return 設定値。存在しない場合は null。
     */
    @Nullable
    @Override
    public String get(@NonNull String key) {
        String value = getFromManifest(key);
        // A manifest value always wins: after set("K", "v"), get("K") still returns the manifest's
        // value if the manifest defines K.
        return value != null ? value : sDefaultValues.get(key);
    }

    /**
     * 指定されたキーから設定値を取得する。
     *
     * @param key 設定値を取得するためのキー。
     *
     * @return 設定値。存在しない場合は null。
     */
    @Nullable
    private String getFromManifest(@NonNull String key) {
        Context context = Component.getInstance().getContext();

        try {
            // ApplicationInfo with meta-data is fetched only once and reused for all later keys.
            if (mCachedInfo == null) {
                mCachedInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            }
        } catch (PackageManager.NameNotFoundException e) {
            OmoteLog.e(e.getMessage());
        }

        // When the application has no meta-data block, any key throws, even one that has a
        // default, so the defaults are never reached.
        if (mCachedInfo.metaData == null) {
            throw new InvalidSettingException(key, "AndroidManifest.xml: <meta-data> is missing in <application>...</application>. (%s)");
        }

        String cachedValue = mCachedPair.get(key);
        if (cachedValue != null) {
            OmoteLog.v("Get config value from cached pair. (%s: %s)", key, cachedValue);
            return cachedValue;
        }

        String value = mCachedInfo.metaData.getString(key);
        // Only found values are cached, so a key absent from the manifest is looked up in the
        // bundle again on each call.
        if (value != null) {
            mCachedPair.put(key, value);
            OmoteLog.v("Get config value from manifest. (%s: %s)", key, value);
        }
        return value;
    }

    @Override
    public boolean isDebugMode() {
        return sIsDebugMode;
    }

    @Override
    public void set(@NonNull String key, @NonNull String value) {
        // Goes to the shared default map, which is used only when the manifest lacks the key.
        sDefaultValues.put(key, value);
    }

    @Override
    public void setDebugMode(boolean debug) {
        // Static, so the flag is shared by every DefaultConfig and DebugConfig instance.
        sIsDebugMode = debug;
    }
}
