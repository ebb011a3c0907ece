package jp.zenvanex.omotenashi.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's client of the SDK server. It posts requests one at a time off the main thread, holds
 * requests that need the app viewer id until a conversion gives one, and keeps the context that
 * accepted requests leave.
 */
public final class ApiClient {
    /**
     * Applies to connecting and to each read separately. One stalled request can hold the single
     * worker for 30 s to connect plus 30 s per stalled read.
     */
    private static final int TIMEOUT_MSEC = 30 * 1000;

    /**
     * Initialization-on-demand holder: the instance is built once, thread-safely, on the first
     * getInstance call.
     */
    private static class Holder {
        private static final ApiClient instance = new ApiClient();
    }

    @NonNull
    public static ApiClient getInstance() {
        return Holder.instance;
    }

    /**
     * One worker thread. Requests are posted in the order send queued them, and their context
     * updates apply in that order.
     */
    @NonNull private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Callbacks are posted here, so they always run on the main thread, whatever thread called
     * send.
     */
    @NonNull private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by this. Requests wait here in arrival order until notifyConversion releases them.
     */
    @NonNull private final List<ApiPendingRequest> waitingRequests = new ArrayList<>();
    /**
     * Replaced as a whole, never changed in place. Every read and write happens under this.
     */
    @NonNull private ApiContext apiContext = new ApiContext(null, null, null);

    private ApiClient() {
    }

    @Nullable
    public synchronized String getAppViewerId() {
        return apiContext.getAppViewerId();
    }

    /**
     * Keeps the app viewer id and sends the requests that waited for it.
     */
    public void notifyConversion(@NonNull Context context, @NonNull String appViewerId) {
        List<ApiPendingRequest> released;
        synchronized (this) {
            apiContext = apiContext.edit().setAppViewerId(appViewerId).build();
            // Copied and cleared under the lock, then sent outside it. A request held at the same
            // moment lands in one list or the other, never both.
            released = new ArrayList<>(waitingRequests);
            waitingRequests.clear();
        }
        for (ApiPendingRequest request : released) {
            // Held requests go out with the id given here, in the order they were held.
            send(request.createRequest(context, appViewerId));
        }
    }

    /**
     * Sends at once when the app viewer id is known, else holds the request until notifyConversion
     * gives one. Nothing is sent or held while requests are disabled.
     */
    public void enqueueWaitConversion(@NonNull Context context, @NonNull String name,
                                      @NonNull ApiPendingRequest request) {
        if (!new Preference(context).isRequestEnabled()) {
            OmoteLog.i("API 通信モードが停止されているため、%s を送信しません。", name);
            return;
        }
        String appViewerId;
        synchronized (this) {
            appViewerId = apiContext.getAppViewerId();
            // An empty id counts as absent, the same as null.
            if (TextUtils.isEmpty(appViewerId)) {
                OmoteLog.i("%s waits for the AppViewerId.", name);
                waitingRequests.add(request);
                return;
            }
        }
        // Uses the id read under the lock, even if notifyUninstall clears it in the meantime.
        send(request.createRequest(context, appViewerId));
    }

    /**
     * Forgets the app viewer id and the registered token and country.
     */
    public synchronized void notifyUninstall() {
        // Requests already held stay held. They go out with the next conversion's id.
        apiContext = new ApiContext(null, null, null);
    }

    /**
     * Posts the request unless it says to skip it; its callback gets the response on the main
     * thread.
     */
    public void send(@NonNull ApiRequest request) {
        // The skip check sees the context as it stands now, not the one that requests still queued
        // on the worker will leave.
        synchronized (this) {
            if (request.shouldSkip(apiContext)) {
                OmoteLog.i("Request %s is skipped.", request.getType());
                return;
            }
        }
        executor.execute(() -> {
            ApiResponse response = post(request);
            // Only a 2xx answer whose JSON Status is SUCCESS updates the context. Failures and IO
            // errors leave it unchanged.
            if (response.isSuccess()) {
                synchronized (ApiClient.this) {
                    apiContext = request.updateContext(apiContext.edit());
                }
            }
            // Posted after the context update, so a callback sees the context its own success
            // left.
            mainHandler.post(() -> request.getCallback().onRequestResult(response));
        });
    }

    @NonNull
    private ApiResponse post(@NonNull ApiRequest request) {
        // The client does not retry, so every request goes out as its first try.
        Uri uri = request.getUri();
        Map<String, String> headers = request.getHeaders(0);
        byte[] body = request.getBody();
        int statusCode = 0;
        String responseBody = null;
        HttpURLConnection connection = null;
        try {
            // openConnection does no network work. The connection is made at getOutputStream.
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(TIMEOUT_MSEC);
            connection.setReadTimeout(TIMEOUT_MSEC);
            // Set before the request's own headers, so a request header named Content-Type
            // replaces it.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Stays 0 when the connection fails before a status line arrives. ApiResponse treats 0
            // as no answer.
            statusCode = connection.getResponseCode();
            // Error bodies come from the error stream, which may be null when the server sent
            // none.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            responseBody = in == null ? null : read(in);
            OmoteLog.d("%s %d %s", uri, statusCode, responseBody);
        } catch (IOException e) {
            OmoteLog.printStackTrace(e);
        } finally {
            if (connection != null) {
                // Disconnects after every attempt, whether it succeeded or not.
                connection.disconnect();
            }
        }
        // The sent path, headers and body travel with the response to the callback.
        return new ApiResponse(request.getType(), String.valueOf(uri.getPath()), headers, body,
                statusCode, responseBody);
    }

    @NonNull
    private static String read(@NonNull InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4 KB chunks. The whole body is held in memory before it is decoded.
            byte[] buffer = new byte[4096];
            int length;
            while ((length = stream.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // Decoded as UTF-8, whatever charset the server declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
