/*
 * Stores this device's app viewer id in the app's private SharedPreferences file named after the
 * package. The key switches between a dev and a production name by the debug flag at call time, so
 * an id written in one mode is not seen in the other. Every method goes through
 * Component.getInstance(), which throws IllegalStateException until Component.setUp has run.
 */
package jp.zenvanex.omotenashi;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.security.InvalidParameterException;

final class AppViewerIdPreference {

    public static void delete() {
        OmoteLog.i("AppViewerId \u3092 SharedPreference \u304b\u3089\u524a\u9664\u3057\u307e\u3059\u3002");
        getSharedPreference().edit()
                .remove(getKey())
                .apply();
    }

    @NonNull
    private static String getKey() {
        // isDebugMode reads DefaultConfig's static flag (DebugConfig does not override it), so the
        // choice follows DefaultConfig.setDebugMode, not ConfigManager's debug flag.
        boolean isDebug = ConfigManager.getDefaultConfig().isDebugMode();
        return isDebug ?
                "OMOTENASHI_APP_VIEWER_ID_DEV" : "OMOTENASHI_APP_VIEWER_ID";
    }

    @NonNull
    private static SharedPreferences getSharedPreference() {
        Context context = Component.getInstance().getContext();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @NonNull
    public static String safeGet() {
        // Gives "" when no id is stored, so callers never get null.
        return getSharedPreference().getString(getKey(), "");
    }

    /**
     * app_viewer_id を保存する。
     *
     * @param appViewerId この端末のapp_viewer_id。
     */
    public static void set(@Nullable String appViewerId) {
        // Null or empty ids are rejected with an unchecked InvalidParameterException instead of
        // being stored.
        if (appViewerId == null || appViewerId.isEmpty()) {
            OmoteLog.e("AppViewerId \u304c null \u307e\u305f\u306f\u7a7a\u306a\u306e\u3067 SharedPreference \u306b\u66f8\u304d\u8fbc\u307f\u307e\u305b\u3093\u3002");
            throw new InvalidParameterException("AppViewerId \u304c null \u307e\u305f\u306f\u7a7a\u306a\u306e\u3067 SharedPreference \u306b\u66f8\u304d\u8fbc\u307f\u307e\u305b\u3093\u3002");
        }

        OmoteLog.i("AppViewerId[%s] \u3092 SharedPreference \u306b\u66f8\u304d\u8fbc\u307f\u307e\u3059\u3002", appViewerId);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        getSharedPreference().edit()
                .putString(getKey(), appViewerId)
                .apply();
    }
}
