package jp.zenvanex.omotenashi.core;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A request that needs the app viewer id, made once ApiClient has one.
 */
interface ApiPendingRequest {
    /**
     * Called outside ApiClient's lock, once the app viewer id is known.
     */
    @NonNull
    ApiRequest createRequest(@NonNull Context context, @NonNull String appViewerId);
}
