/*
 * Builds the HTTP header values sent with each SDK request. Each instance takes a snapshot at
 * construction of the config, AppViewer ID, server URL, app version and push-sandbox state, so
 * later changes do not reach a header built earlier. The no-argument form stamps the current date
 * and a retry count of 0; the two-argument form lets the caller supply both. getEventDate and
 * getRetryCount read their values back from the same map.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.zenvanex.omotenashi.http.ApiRequestHeader;

class OmotenashiApiRequestHeader implements ApiRequestHeader {
    private static final String SERVER_URL_KEY = "Server-url";
    private static final String APP_SALT_KEY = "App-salt";
    private static final String ENVIRONMENT_MODE_KEY = "Environment-mode";
    private static final String APP_ID_KEY = "App-id";
    private static final String INSTALL_ID_KEY = "Install-id";
    private static final String EVENT_DATE_KEY = "Event-date";
    private static final String SDK_VERSION_KEY = "Sdk-version";
    private static final String SDK_EDITION_KEY = "Sdk-edition";
    private static final String APP_VIEWER_ID_KEY = "App-viewer-id";
    private static final String RETRY_COUNT_KEY = "Retry-count";
    private static final String APP_VERSION_KEY = "App-version";
    private static final String OS_KEY = "Os";
    private static final String SANDBOX_KEY = "Is-sandbox";

    @NonNull
    private final Map<String, String> mHeaders;

    public OmotenashiApiRequestHeader() {
        this(ApiDateFormatter.now(), 0);
    }

    public OmotenashiApiRequestHeader(@NonNull final String eventDate, final int retryCount) {
        mHeaders = new HashMap<>();
        setCommonHeaders(eventDate, retryCount);
    }

    private void setCommonHeaders(@NonNull final String eventDate, final int retryCount) {
        Config config = ConfigManager.getDefaultConfig();
        // The default config is read twice: directly for OMOTENASHI_SDK_APP_SALT, and through
        // ConfigReader for the app ID and app options.
        ConfigReader configReader = new ConfigReader(ConfigManager.getDefaultConfig());
        String appOptions = configReader.getAppOptions();

        String appId = configReader.getAppId();
        String appViewerId = AppViewerIdPreference.safeGet();
        // An empty ID is only logged; the header is still built and carries an empty
        // App-viewer-id.
        if (appViewerId.length() == 0) {
            OmoteLog.e("AppViewer ID が空です。インストール計測が行われていない可能性があります。");
        }

        mHeaders.put(APP_ID_KEY, appId);
        mHeaders.put(SERVER_URL_KEY, OmoteServerUrl.getUriString());
        mHeaders.put(APP_SALT_KEY, config.get("OMOTENASHI_SDK_APP_SALT"));
        mHeaders.put(ENVIRONMENT_MODE_KEY, appOptions);
        // The install ID, SDK version and edition are literals that stay identical to those in
        // OmotenashiApiRequestUrl and Omotenashi.
        mHeaders.put(INSTALL_ID_KEY, "AA0000000000");
        mHeaders.put(APP_VERSION_KEY, AppInfo.getAppVersion());
        mHeaders.put(EVENT_DATE_KEY, eventDate);
        mHeaders.put(SDK_VERSION_KEY, "4.21.0");
        mHeaders.put(SDK_EDITION_KEY, "P");
        mHeaders.put(APP_VIEWER_ID_KEY, appViewerId);
        mHeaders.put(OS_KEY, "Android");
        mHeaders.put(RETRY_COUNT_KEY, String.valueOf(retryCount));

        // Is-sandbox is added only in the sandbox case; otherwise the key is absent rather than
        // "0".
        if (Omotenashi.isPushSandbox()) {
            mHeaders.put(SANDBOX_KEY, "1");
        }
    }

    @Override
    @NonNull
    public String getEventDate() {
        return mHeaders.get(EVENT_DATE_KEY);
    }

    @Override
    @NonNull
    public Map<String, String> getParams() {
        // Read-only view of the map; callers cannot add or change headers through it.
        return Collections.unmodifiableMap(mHeaders);
    }

    @Override
    public int getRetryCount() {
        // The value was written with String.valueOf(int), so it parses back (for example 2 becomes
        // "2" and then 2 again); the fallback of 0 applies only to unparsable text.
        String value = mHeaders.get(RETRY_COUNT_KEY);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            OmoteLog.e("Invalid Number: %s", value);
            return 0;
        }
    }
}
