/*
 * Sends API requests through ApiTask and adds a persistent retry path for requests that time out.
 * When a request times out, handleTimeoutException stores it in the shared RetryQueue, but only if
 * retries are on for this task and the request's header retry count is below five; otherwise the
 * request is only logged. sendRetryRequest later drains up to five stored rows on a background
 * thread. It resends each row through sendRequest and puts a request back into the queue through
 * the same count check when it times out again.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.zenvanex.omotenashi.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.http.ApiTask;
import jp.zenvanex.omotenashi.http.ApiTaskResponseListener;
import jp.zenvanex.omotenashi.http.ReadTimeout;

/**
 * おもてなしAPI用のリクエストタスク
 */
class OmotenashiApiTask extends ApiTask {
    /**
     * 連続リトライ回数閾値
     */
    private static final int MAX_RETRY_COUNT = 5;

    /**
     * リトライ要否
     */
    private final boolean mDoRetry;


    /**
     * コンストラクタ
     * @param listener タスク
     */
    public OmotenashiApiTask(@NonNull final ApiTaskResponseListener listener,
                             final boolean doRetry, @NonNull final ReadTimeout readTimeout) {
        super(listener, readTimeout);

        // Fixed for the task's lifetime; only handleTimeoutException reads it, and
        // sendRetryRequest drains the queue whatever its value.
        mDoRetry = doRetry;
    }


    /**
     * リトライキューへデータを登録する
     * @param request リクエスト
     */
    private void prepareForRetry(@NonNull final AbstractApiRequest request) {
        /* リトライキューの上限以内か確認 */
        if (request.getHeader().getRetryCount() < MAX_RETRY_COUNT) {
            // The count comes from the request's own header: with a count of 4 the request is
            // queued, and with 5 or more it is logged and dropped.
            RetryQueue queue = RetryQueue.getInstance();
            // The request is encoded into a RetryData row in the process-wide queue, so a later
            // sendRetryRequest on any task can resend it.
            queue.enqueue(RetryData.encodeRequest(request));

        } else {
            OmoteLog.w("リトライ上限に達したのでこのリクエストは破棄します。");
            OmoteLog.w(request.toString());
        }
    }


    /**************************************** ApiTask Overrides ****************************************/

    @Override
    public void handleTimeoutException(@NonNull AbstractApiRequest request) {
        OmoteLog.w("API問い合わせがタイムアウトしました。");

        if (mDoRetry) {
            prepareForRetry(request);

        } else {
            OmoteLog.w("リトライフラグがOFFなのでリトライしません。");
        }
    }

    @Override
    public void sendRetryRequest() {
        // Each call creates a new single-thread executor, so the loop below runs off the caller's
        // thread; it is shut down once the pass is queued, so its thread ends with the pass. Two
        // calls can drain the queue concurrently; dequeue is synchronized, so each row is still
        // handed out once.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // At most five iterations run per pass, and every iteration counts even when it
                // skips a row, so a pass that meets two unrestorable rows sends at most three
                // requests.
                RetryQueue queue = RetryQueue.getInstance();

                /* 一度に再送するのは先頭から最大回数分のデータのみ */
                for (int i = 0; i < MAX_RETRY_COUNT; i ++) {

                    /* リトライキューのカウンタ取得 */
                    if (queue.count() == 0) {
                        return;
                    }

                    /* リトライキューの先頭データを取得 */
                    RetryData retryData = queue.dequeue();
                    // dequeue returns null when the queue empties between count and dequeue, for
                    // example when another pass took the last row; the iteration is spent and the
                    // loop goes on.
                    if (retryData == null) {
                        OmoteLog.w("Failed to dequeue data for retry.");
                        continue;
                    }

                    /* APIリクエストクラスを復元 */
                    AbstractApiRequest request = retryData.restoreHttpRequest();
                    // dequeue has already deleted the row, so a request that cannot be restored is
                    // not kept for a later pass.
                    if (request == null) {
                        OmoteLog.w("Failed to restore request #%d for retry.", retryData.getId());
                        continue;
                    }

                    /* リクエストinfoログ出力 */
                    OmoteLog.d("Request(Retry: #%d)#%s %s", retryData.getId(), getTaskId(), request.toString());

                    /* タイムアウトだったら再登録して終了 */
                    try {
                        sendRequest(request);

                    } catch (SocketTimeoutException e) {
                        OmoteLog.w("Timeout. (Retry:#%d, Task:#%s) %s", retryData.getId(), getTaskId(), e.getMessage());
                        // The request goes back at the end of the queue and the pass stops,
                        // leaving later rows for the next call: with rows A, B and C where B times
                        // out, A is sent, B is re-added after C, and C waits.
                        prepareForRetry(request);
                        return;

                    } catch (IOException e) {
                        // Any other I/O failure ends the pass without re-queuing, so the failed
                        // request is no longer in the queue.
                        OmoteLog.printStackTrace(e);
                        return;
                    }
                }
            }
        });
        // shutdown accepts no new work but lets the already submitted pass run to completion.
        executorService.shutdown();
    }
}
