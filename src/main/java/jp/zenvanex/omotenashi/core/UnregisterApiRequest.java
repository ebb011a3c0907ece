/*
 * Describes the unregister call: it targets v1/Unregister with V1 headers carrying the app viewer
 * id, and its body has no parameters of its own. The request is skipped whenever the current API
 * context has no app viewer id, and it leaves the context unchanged.
 */
package jp.zenvanex.omotenashi.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

class UnregisterApiRequest implements ApiRequest {
    private final static String URI_RELATIVE_PATH = "v1/Unregister";

    @NonNull
    private final Context context;
    @NonNull
    private final Config config;
    private final boolean isSandbox;
    @NonNull
    private final Date eventDate;
    /**
     * Supplied at construction and sent in the headers; whether to skip is decided from the
     * context's id, not from this field.
     */
    @NonNull
    private final String appViewerId;
    @NonNull
    private final String uniqueId;
    @NonNull
    private final String persistentId;
    @NonNull
    private final ApiRequestCallback callback;
    @NonNull
    private final PlatformInfoProvider platformInfoProvider;

    public UnregisterApiRequest(@NonNull Context context,
                                @NonNull Config config,
                                boolean isSandbox,
                                @NonNull Date eventDate,
                                @NonNull String appViewerId,
                                @NonNull String uniqueId,
                                @NonNull String persistentId,
                                @NonNull ApiRequestCallback callback,
                                @NonNull PlatformInfoProvider platformInfoProvider) {
        this.context = context;
        this.config = config;
        this.isSandbox = isSandbox;
        this.eventDate = eventDate;
        this.appViewerId = appViewerId;
        this.uniqueId = uniqueId;
        this.persistentId = persistentId;
        this.callback = callback;
        this.platformInfoProvider = platformInfoProvider;
    }

    @NonNull
    @Override
    public ApiRequestType getType() {
        return ApiRequestType.UNREGISTER;
    }

    @NonNull
    @Override
    public Uri getUri() {
        return ApiRequestHelper.getUri(config.getServerUrl(), URI_RELATIVE_PATH);
    }

    @NonNull
    @Override
    public Map<String, String> getHeaders(int retryCount) {
        // Uses the V1 header builder, unlike the session request's V2; retryCount is supplied per
        // attempt.
        return ApiRequestHelper.createV1Headers(context, config, isSandbox, eventDate, appViewerId,
                uniqueId, persistentId, retryCount, platformInfoProvider);
    }

    @NonNull
    @Override
    public byte[] getBody() {
        // An empty parameter map; isSandbox is still passed to createBody.
        return ApiRequestHelper.createBody(Collections.<String, String>emptyMap(), isSandbox);
    }

    @Override
    public boolean shouldSkip(@NonNull ApiContext apiContext) {
        // TextUtils.isEmpty is true for both null and "", so either case skips the request.
        return TextUtils.isEmpty(apiContext.getAppViewerId());
    }

    @NonNull
    @Override
    public ApiRequestCallback getCallback() {
        return callback;
    }

    @NonNull
    @Override
    public ApiContext updateContext(@NonNull ApiContext.Editor editor) {
        // Nothing is edited before building, so unregistering leaves the context as it was.
        return editor.build();
    }
}
