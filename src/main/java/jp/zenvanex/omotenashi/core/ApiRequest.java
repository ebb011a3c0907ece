package jp.zenvanex.omotenashi.core;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * One request to the SDK server, as ApiClient sends it.
 */
interface ApiRequest {
    @NonNull
    ApiRequestType getType();

    @NonNull
    Uri getUri();

    /**
     * ApiClient always passes 0 here, since it never retries.
     */
    @NonNull
    Map<String, String> getHeaders(int retryCount);

    @NonNull
    byte[] getBody();

    /**
     * True when the request is not to be sent, given what the client already holds.
     */
    boolean shouldSkip(@NonNull ApiContext apiContext);

    @NonNull
    ApiRequestCallback getCallback();

    /**
     * The context that the client holds once the server has accepted the request.
     */
    @NonNull
    ApiContext updateContext(@NonNull ApiContext.Editor editor);
}
