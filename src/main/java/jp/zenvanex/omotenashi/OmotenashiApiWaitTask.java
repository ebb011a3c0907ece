/*
 * Delays a request until an app viewer ID is available, then hands it to the normal
 * OmotenashiApiTask path. When the wait targets include CONVERSION, doInBackground polls
 * AppViewerIdPreference every 50 ms for up to 30 seconds before calling the parent. If the ID is
 * still empty at that point, it returns an exception response and this task never sends the
 * request.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.EnumSet;

import jp.zenvanex.omotenashi.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.http.ApiResponse;
import jp.zenvanex.omotenashi.http.ApiTaskResponseListener;
import jp.zenvanex.omotenashi.http.ReadTimeout;

/**
 * おもてなしAPI用のリクエストタスク（ID取得を待機してから送信する）
 */
public class OmotenashiApiWaitTask extends OmotenashiApiTask {

    /* ID待機タイムアウト時間[ms] */
    private static final long IDS_TIMEOUT_TIME_MSEC = 30 * 1000;

    /* ID待機チェック間隔時間[ms] */
    private static final long INTERVAL_TIME_MSEC = 50;

    /**
     * Wait対象
     */
    public enum WaitTarget {
        /**
         * Only CONVERSION triggers waiting; any set without it, such as one holding just NONE,
         * proceeds to the send at once.
         */
        CONVERSION,
        NONE
    }

    /**
     * WaitTarget
     */
    @NonNull
    private final EnumSet<WaitTarget> mWaitTarget;

    /**
     * コンストラクタ
     *
     * @param listener   タスク
     * @param waitTarget WaitTarget
     */
    public OmotenashiApiWaitTask(@NonNull final ApiTaskResponseListener listener,
                                 @NonNull final EnumSet<WaitTarget> waitTarget,
                                 final boolean doRetry,
                                 @NonNull final ReadTimeout readTimeout) {
        super(listener, doRetry, readTimeout);
        mWaitTarget = waitTarget;
    }

    /**
     * AppViewerId待機
     *
     * @return ApiResponse 成功時はnull, 失敗時は終了Response
     */
    @Nullable
    private ApiResponse waitForIds() {
        OmoteLog.i("Waiting for AppViewerId... #%s", getTaskId());

        /* 累計待機時間 */
        long totalWaitTimeMsec = 0;

        /* APP VIEWER ID 空時の処理 */
        while (AppViewerIdPreference.safeGet().isEmpty()) {

            /* タイムアウト時はreject用のResponseを生成 */
            if (totalWaitTimeMsec >= IDS_TIMEOUT_TIME_MSEC) {
                String message = "Omotenashi API Request has been cancelled. (AppViewerId should not be empty.";
                // The IOException is wrapped into a response rather than thrown, so callers see
                // the cancellation through the normal result path.
                return ApiResponse.createOnException(new IOException(message));
            }

            /* 一定間隔処理停止 */
            try {
                // Time is counted in nominal sleep steps, not clock time, so the limit is reached
                // after 600 steps of 50 ms even if sleeps run long; an interrupt is logged and
                // ignored, and that step still counts 50 ms.
                Thread.sleep(INTERVAL_TIME_MSEC);
            } catch (InterruptedException e) {
                /* ここでエラーが発生しても継続 */
                OmoteLog.w("An error occurred while waiting AppViewerId: %s", e.getLocalizedMessage());
            }

            /* 待機時間更新 */
            totalWaitTimeMsec += INTERVAL_TIME_MSEC;
        }

        return null;
    }


    @Override
    public ApiResponse doInBackground(AbstractApiRequest... abstractApiRequest) {
        /* 待つ */
        if (mWaitTarget.contains(WaitTarget.CONVERSION)) {
            ApiResponse response = waitForIds();
            if (response != null) {
                /* タイムアウト時用のResponseを返す */
                return response;
            }
        }

        // Reached when no wait was needed or the ID appeared in time; the parent performs the
        // actual send.
        return super.doInBackground(abstractApiRequest);
    }

}
