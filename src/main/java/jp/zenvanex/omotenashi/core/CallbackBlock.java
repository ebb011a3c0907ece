/*
 * Public callback through which the SDK hands a request's RequestResponse back to the app.
 */
package jp.zenvanex.omotenashi.core;

import androidx.annotation.NonNull;

/**
 * リクエスト結果を受け取るコールバック
 */
public interface CallbackBlock {
    void onRequestResult(@NonNull RequestResponse response);
}
