/*
 * Static helpers that build each part of a request to the SDK server. getUri appends an encoded
 * path and query parameters to the server URL. createV1Headers and createV2Headers both start from
 * createCommonHeaders and then add their own ids. createBody and createMeasurementEventBody
 * url-encode parameters through UrlEncodedApiRequestBody. Nothing here holds state: each call
 * builds a new map or byte array.
 */
package jp.zenvanex.omotenashi.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the parts of a request to the SDK server: its URI, its headers (v1 carries the app viewer
 * id, v2 the user and device ids) and its url-encoded body.
 */
final class ApiRequestHelper {
    /**
     * Second precision with a numeric zone offset from Z, such as +0900.
     */
    private static final String EVENT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private ApiRequestHelper() {
    }

    @NonNull
    static Uri getUri(@NonNull String serverUrl, @NonNull String relativePath) {
        // Delegates with an empty map, so the result is the server URL plus the path, with no
        // query.
        return getUri(serverUrl, relativePath, Collections.<String, String>emptyMap());
    }

    @NonNull
    static Uri getUri(@NonNull String serverUrl, @NonNull String relativePath,
                      @NonNull Map<String, String> queryParameters) {
        // appendEncodedPath takes the relative path as already encoded, so a path a/b adds the
        // segments a and b without escaping the slash.
        Uri.Builder builder = Uri.parse(serverUrl).buildUpon().appendEncodedPath(relativePath);
        for (Map.Entry<String, String> parameter : queryParameters.entrySet()) {
            // Unlike the path, query values are encoded by appendQueryParameter; keys follow the
            // map's iteration order.
            builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        return builder.build();
    }

    @NonNull
    static Map<String, String> createV1Headers(@NonNull Context context, @NonNull Config config,
                                               boolean isSandbox, @NonNull Date eventDate,
                                               @NonNull String appViewerId, @NonNull String uniqueId,
                                               @NonNull String persistentId, int retryCount,
                                               @NonNull PlatformInfoProvider platformInfoProvider) {
        Map<String, String> headers = createCommonHeaders(context, config, isSandbox, eventDate,
                uniqueId, persistentId, retryCount, platformInfoProvider);
        // v1 adds App-viewer-id on top of the common set, which never contains that key itself.
        headers.put("App-viewer-id", appViewerId);
        return headers;
    }

    @NonNull
    static Map<String, String> createV2Headers(@NonNull Context context, @NonNull Config config,
                                               boolean isSandbox, @NonNull Date eventDate,
                                               @Nullable String userId, @Nullable String deviceId,
                                               @NonNull String uniqueId, @NonNull String persistentId,
                                               int retryCount,
                                               @NonNull PlatformInfoProvider platformInfoProvider) {
        Map<String, String> headers = createCommonHeaders(context, config, isSandbox, eventDate,
                uniqueId, persistentId, retryCount, platformInfoProvider);
        // A null User-id or Device-id leaves the header out, rather than sending it empty.
        if (userId != null) {
            headers.put("User-id", userId);
        }
        if (deviceId != null) {
            headers.put("Device-id", deviceId);
        }
        return headers;
    }

    @NonNull
    private static Map<String, String> createCommonHeaders(@NonNull Context context,
                                                           @NonNull Config config,
                                                           boolean isSandbox,
                                                           @NonNull Date eventDate,
                                                           @NonNull String uniqueId,
                                                           @NonNull String persistentId,
                                                           int retryCount,
                                                           @NonNull PlatformInfoProvider platformInfoProvider) {
        // A fresh HashMap on each call, so each v1 or v2 caller can add its own keys without
        // affecting another request.
        Map<String, String> headers = new HashMap<>();
        headers.put("App-id", config.getAppId());
        headers.put("App-salt", config.getAppSalt());
        // Environment-mode carries config.getAppOption as it is.
        headers.put("Environment-mode", config.getAppOption());
        headers.put("App-version", getAppVersion(context));
        // A new SimpleDateFormat is made on each call because instances are not thread-safe.
        // Locale.US keeps the digits ASCII, and the zone is the device default.
        headers.put("Event-date", new SimpleDateFormat(EVENT_DATE_FORMAT, Locale.US).format(eventDate));
        headers.put("Sdk-version", Omotenashi.getSdkVersion());
        headers.put("Sdk-edition", "P");
        headers.put("Os", "Android");
        headers.put("Unique-id", uniqueId);
        headers.put("Persistent-id", persistentId);
        headers.put("Fcm-version", platformInfoProvider.getFcmVersion(context));
        // Retry-count is whatever number is passed in; ApiClient always passes 0.
        headers.put("Retry-count", String.valueOf(retryCount));
        // Only in sandbox mode is Is-sandbox present, as 1; otherwise the header is absent.
        if (isSandbox) {
            headers.put("Is-sandbox", "1");
        }
        return headers;
    }

    @NonNull
    private static String getAppVersion(@NonNull Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName, or a package the manager cannot find, gives an empty App-version
            // rather than an error.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            OmoteLog.printStackTrace(e);
            return "";
        }
    }

    @NonNull
    static byte[] createBody(@NonNull Map<String, String> parameters, boolean isSandbox) {
        UrlEncodedApiRequestBody.Builder builder = new UrlEncodedApiRequestBody.Builder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            // Each caller parameter goes through the three-argument addParam with an empty third
            // argument.
            builder.addParam(parameter.getKey(), parameter.getValue(), "");
        }
        // IS_SANDBOX=1 is added after the caller's parameters, and only in sandbox mode.
        if (isSandbox) {
            builder.addParam("IS_SANDBOX", "1");
        }
        return builder.build().getBytes();
    }

    /**
     * Absent strings are sent as empty fields, and an absent currency as "JPY".
     */
    @NonNull
    static byte[] createMeasurementEventBody(int eventId, @Nullable String action,
                                             @Nullable String label, @Nullable String orderId,
                                             @Nullable String sku, @Nullable String itemName,
                                             double price, int quantity, @Nullable String currency,
                                             boolean isSandbox) {
        // PRICE goes through String.valueOf(double), so a price of 100 is sent as 100.0, while
        // QUANTITY is sent as the plain int.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("EVENT_ID", String.valueOf(eventId));
        parameters.put("ACTION", action);
        parameters.put("LABEL", label);
        parameters.put("ORDER_ID", orderId);
        parameters.put("SKU", sku);
        parameters.put("ITEM_NAME", itemName);
        parameters.put("PRICE", String.valueOf(price));
        parameters.put("QUANTITY", String.valueOf(quantity));
        parameters.put("CURRENCY", currency == null ? "JPY" : currency);
        return createBody(parameters, isSandbox);
    }
}
