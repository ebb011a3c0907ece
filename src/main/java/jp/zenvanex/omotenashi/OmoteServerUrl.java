/*
 * Chooses the SDK server base URL from the default config: in debug mode a
 * DEV_OMOTENASHI_SDK_SERVER_URL override wins, otherwise a fixed staging or production URL is
 * used.
 */
package jp.zenvanex.omotenashi;

import android.net.Uri;
import android.support.annotation.NonNull;

final class OmoteServerUrl {
    private OmoteServerUrl() {
    }

    @NonNull
    public static String getUriString() {
        Config config = ConfigManager.getDefaultConfig();
        boolean isDebugMode = config.isDebugMode();
        // The config is read on every call, so toggling debug mode changes the target of requests
        // built afterwards.
        if (isDebugMode) {
            String url = config.get("DEV_OMOTENASHI_SDK_SERVER_URL");
            if (url != null) {
                return url;
            }
        }
        // Outside debug mode the override is ignored; in debug mode without it, the staging URL is
        // used.
        if (isDebugMode) {
            return "https://stg.analytics-host.example/api/v1";
        } else {
            return "https://analytics-host.example/api/v1";
        }
    }

    @NonNull
    public static Uri getUri() {
        return Uri.parse(getUriString());
    }
}
