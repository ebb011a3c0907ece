/*
 * Reads SDK settings from the application's manifest meta-data, loaded once into a Bundle when a
 * Config is built. Each getter looks up one string key and falls back to a default; the id and
 * option getters also strip a fixed prefix. If the meta-data cannot be read, an empty Bundle is
 * kept, so every getter returns its default.
 */
package jp.zenvanex.omotenashi.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class Config {

    private static final String PREFIX_APP_ID = "appid_";
    private static final String KEY_APP_ID = "OMOTENASHI_SDK_APP_ID";
    private static final String PREFIX_APP_OPTION = "opt_";
    private static final String KEY_APP_OPTIONS = "OMOTENASHI_SDK_APP_OPTIONS";
    private static final String KEY_APP_SALT = "OMOTENASHI_SDK_APP_SALT";
    private static final String KEY_DEV_SERVER_URL = "DEV_OMOTENASHI_SDK_SERVER_BASE_URL";
    @NonNull private final Bundle mMetaData;

    Config(@NonNull Context context) {
        mMetaData = getAndroidManifestMetaData(context);
    }

    @NonNull
    private static Bundle getAndroidManifestMetaData(@NonNull Context context) {
        Bundle returnBundle = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo ai = packageManager.getApplicationInfo(packageName
                    , PackageManager.GET_META_DATA);

            returnBundle = ai.metaData;
            if (returnBundle == null) {
                // Thrown only to reach the generic catch below, which logs it; the method then
                // falls back to an empty Bundle instead of propagating the error.
                throw new IllegalStateException(
                        "AndroidManifest.xml: <meta-data> is missing in <application>...</application>"
                );
            }
        } catch (PackageManager.NameNotFoundException e) {
            OmoteLog.e("Cannot get ApplicationInfo");
        } catch (Exception ex) {
            OmoteLog.printStackTrace(ex);
            OmoteLog.e("Cannot get PackageManager");
        }
        if (returnBundle == null) {
            // 取得できなかった場合は空のBundleを返す
            returnBundle = new Bundle();
        }
        return returnBundle;
    }

    private String getMetaDataValue(@NonNull String key, @Nullable String defaultValue) {
        // Bundle returns defaultValue both for an absent key and for a key whose value is not a
        // String, such as a meta-data value the manifest parsed as a number.
        return mMetaData.getString(key, defaultValue);
    }

    /**
     * Client ID
     */
    @NonNull
    String getAppId() {
        String clientId = getMetaDataValue(KEY_APP_ID, "");
        if (TextUtils.isEmpty(clientId)) {
            OmoteLog.e("%s is not defined in AndroidManifest.xml.", KEY_APP_ID);
        }
        // replace removes every occurrence of the prefix, not only a leading one; for example
        // appid_42 becomes 42. An empty id is logged and returned as empty.
        return clientId.replace(PREFIX_APP_ID, "");
    }

    @NonNull
    String getAppOption() {
        String appOptions = getMetaDataValue(KEY_APP_OPTIONS, "");
        if (TextUtils.isEmpty(appOptions)) {
            OmoteLog.e("%s is not defined in AndroidManifest.xml.", KEY_APP_OPTIONS);
        }
        return appOptions.replace(PREFIX_APP_OPTION, "");
    }

    @NonNull
    String getAppSalt() {
        return getMetaDataValue(KEY_APP_SALT, "");
    }

    /**
     * @return AndroidManifest内に設定されたUrl(未設定の場合はデフォルトのUrl)
     */
    @NonNull
    public String getServerUrl() {
        String serverUrl = getMetaDataValue(KEY_DEV_SERVER_URL, null);
        // An empty dev override is treated like an absent one, and the built-in URL is used
        // instead.
        if (!TextUtils.isEmpty(serverUrl)) {
            return serverUrl;
        }
        return "https://api-common01.example/api/";
    }
}
