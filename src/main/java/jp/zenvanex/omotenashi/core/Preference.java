package jp.zenvanex.omotenashi.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.UUID;

/**
 * Wraps two SharedPreferences files: one named after the package and a fixed "omo" file for the
 * persistent ID.
 */
public class Preference {
    private final static String APP_PERSISTENT_NAME = "omo";
    private final static String KEY_APP_VIEWER_ID = "OMOTENASHI_APP_VIEWER_ID";
    private final static String KEY_REQUEST_ENABLED = "OMOTENASHI_API_REQUEST_ENABLED";
    private final static String KEY_UUID = "OMOTENASHI_UUID";

    @NonNull
    private final Context mContext;
    /**
     * Held only in memory, so sandbox mode resets to false with each new instance.
     */
    private boolean mIsSandbox;

    Preference(@NonNull Context context) {
        mContext = context;
    }

    @NonNull
    private SharedPreferences getAppSharedPreferences() {
        // Keyed by package name, so this file is shared with anything else the app stores under
        // that name.
        return mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    }

    @NonNull
    private SharedPreferences getPersistentSharedPreferences() {
        return mContext.getSharedPreferences(APP_PERSISTENT_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Persistent random string. Generate when this method was called for the first time.
     *
     * @return preserved string.
     */
    @NonNull
    public String getOmotenashiId() {
        // The ID lives in the separate "omo" file so it survives changes to the package-named
        // file.
        String uuid = getPersistentSharedPreferences().getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply() writes asynchronously; the returned value is already correct, but a
            // concurrent first call could generate and store a different UUID.
            getPersistentSharedPreferences().edit().putString(KEY_UUID, uuid).apply();
        }

        return uuid;
    }

    /**
     * Return api request enabled or not.
     *
     * @return api request enabled ?
     */
    public boolean isRequestEnabled() {
        // Requests are enabled by default until setRequestEnabled(false) is stored.
        return getAppSharedPreferences().getBoolean(KEY_REQUEST_ENABLED, true);
    }

    /**
     * @return returns whether current mode is "Sandbox" or not.
     */
    public boolean isSandbox() {
        return mIsSandbox;
    }

    /**
     * Stores whether Omotenashi API requests are enabled.
     *
     * @param requestEnabled should enable Omotenashi API Requests or not.
     */
    public void setRequestEnabled(boolean requestEnabled) {
        getAppSharedPreferences().edit().putBoolean(KEY_REQUEST_ENABLED, requestEnabled).apply();
        OmoteLog.i("Omotenashi 通信の設定を %s に切り替えました。",
                requestEnabled ? "ON" : "OFF");
    }

    /**
     * Turn on/off Sandbox mode.
     *
     * @param isSandbox Whether it should operate on Sandbox mode or not.
     */
    public void setSandbox(boolean isSandbox) {
        mIsSandbox = isSandbox;
    }
}
