/*
 * Builds a request URI by appending the common query parameters, either to a given base URI or to
 * the server base plus an endpoint. Both constructors call setStandardQueryParam; the endpoint
 * form, which EventApiRequest uses, supplies a retry count of 0 and the current date.
 */
package jp.zenvanex.omotenashi;

import android.net.Uri;
import android.support.annotation.NonNull;

import jp.zenvanex.omotenashi.http.ApiRequestUrl;

class OmotenashiApiRequestUrl extends ApiRequestUrl {
    private static final String APP_ID_KEY = "APP_ID";
    private static final String INSTALL_ID_KEY = "INSTALL_ID";
    private static final String EVENT_DATE_KEY = "EVENT_DATE";
    private static final String SDK_VERSION = "SDK_VERSION";
    private static final String SDK_EDITION = "SDK_EDITION";

    private static final String APP_VIEWER_ID_KEY = "APP_VIEWER_ID";
    private static final String RETRY_COUNT_KEY = "RETRY_COUNT";

    /**
     * Takes an already complete base URI, and the caller supplies both the retry count and the
     * date.
     */
    public OmotenashiApiRequestUrl(@NonNull Uri baseUri, int retryCount, @NonNull String date) {
        super(baseUri);
        setStandardQueryParam(retryCount, date);
    }

    public OmotenashiApiRequestUrl(@NonNull String endpoint) {
        super(OmoteServerUrl.getUri(), endpoint);
        setStandardQueryParam(0, ApiDateFormatter.now());
    }

    private void setStandardQueryParam(int retryCount, @NonNull String date) {
        ConfigReader configReader = new ConfigReader(ConfigManager.getDefaultConfig());
        String appId = configReader.getAppId();
        String appViewerId = AppViewerIdPreference.safeGet();

        // Parameters are appended in this fixed order, and appendQueryParameter percent-encodes
        // each value. An empty AppViewer ID still produces an APP_VIEWER_ID key with an empty
        // value.
        getBuilder().appendQueryParameter(APP_ID_KEY, appId);
        getBuilder().appendQueryParameter(INSTALL_ID_KEY, "AA0000000000");
        getBuilder().appendQueryParameter(EVENT_DATE_KEY, date);
        getBuilder().appendQueryParameter(RETRY_COUNT_KEY, String.valueOf(retryCount));
        getBuilder().appendQueryParameter(APP_VIEWER_ID_KEY, appViewerId);
        getBuilder().appendQueryParameter(SDK_VERSION, "4.21.0");
        getBuilder().appendQueryParameter(SDK_EDITION, "P");
    }
}
