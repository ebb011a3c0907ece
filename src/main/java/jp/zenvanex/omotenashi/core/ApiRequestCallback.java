package jp.zenvanex.omotenashi.core;

import androidx.annotation.NonNull;

/**
 * Gets a request's response on the main thread.
 */
interface ApiRequestCallback {
    /**
     * Also called for failed or unanswered requests, so check the response's isSuccess.
     */
    void onRequestResult(@NonNull ApiResponse response);
}
