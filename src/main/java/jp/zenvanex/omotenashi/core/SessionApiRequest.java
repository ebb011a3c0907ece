/*
 * Describes the session call for the request pipeline: the v2/session URI on the configured
 * server, V2 headers built from the stored identifiers and the retry count, and a body carrying
 * the notification status. shouldSkip always returns false, and updateContext returns the editor's
 * build without setting anything, so this request neither depends on nor changes the API context.
 */
package jp.zenvanex.omotenashi.core;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class SessionApiRequest implements ApiRequest {
    private final static String URI_RELATIVE_PATH = "v2/session";

    @NonNull
    private final Context context;
    @NonNull
    private final Config config;
    private final boolean isSandbox;
    @NonNull
    private final Date eventDate;
    /**
     * userId and deviceId may be null; they are passed unchanged to createV2Headers.
     */
    @Nullable
    private final String userId;
    @Nullable
    private final String deviceId;
    @NonNull
    private final String uniqueId;
    @NonNull
    private final String persistentId;
    @NonNull
    private final NotificationStatus notificationStatus;
    @NonNull
    private final ApiRequestCallback callback;
    /**
     * Passed to the header builder together with the other identifiers.
     */
    @NonNull
    private final PlatformInfoProvider platformInfoProvider;

    SessionApiRequest(@NonNull Context context,
                             @NonNull Config config,
                             boolean isSandbox,
                             @NonNull Date eventDate,
                             @Nullable String userId,
                             @Nullable String deviceId,
                             @NonNull String uniqueId,
                             @NonNull String persistentId,
                             @NonNull NotificationStatus notificationStatus,
                             @NonNull ApiRequestCallback callback,
                             @NonNull PlatformInfoProvider platformInfoProvider) {
        this.context = context;
        this.config = config;
        this.isSandbox = isSandbox;
        this.eventDate = eventDate;
        this.userId = userId;
        this.deviceId = deviceId;
        this.uniqueId = uniqueId;
        this.persistentId = persistentId;
        this.notificationStatus = notificationStatus;
        this.callback = callback;
        this.platformInfoProvider = platformInfoProvider;
    }

    @NonNull
    @Override
    public ApiRequestType getType() {
        return ApiRequestType.SESSION;
    }

    @NonNull
    @Override
    public Uri getUri() {
        return ApiRequestHelper.getUri(config.getServerUrl(), URI_RELATIVE_PATH);
    }

    @NonNull
    @Override
    public Map<String, String> getHeaders(int retryCount) {
        // Headers are rebuilt on every call with the caller's retryCount, so each retry's headers
        // reflect that attempt's count.
        return ApiRequestHelper.createV2Headers(context, config, isSandbox, eventDate, userId,
                deviceId, uniqueId, persistentId, retryCount, platformInfoProvider);
    }

    @NonNull
    @Override
    public byte[] getBody() {
        // The body holds a single parameter, the notification status's raw value converted to a
        // string; isSandbox is passed to createBody as well.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("notificationStatus", String.valueOf(notificationStatus.getRawValue()));
        return ApiRequestHelper.createBody(parameters, isSandbox);
    }

    @Override
    public boolean shouldSkip(@NonNull ApiContext apiContext) {
        // Session requests are never skipped, whatever the context holds.
        return false;
    }

    @NonNull
    @Override
    public ApiRequestCallback getCallback() {
        return callback;
    }

    @NonNull
    @Override
    public ApiContext updateContext(@NonNull ApiContext.Editor editor) {
        // No context fields are edited before building.
        return editor.build();
    }
}
