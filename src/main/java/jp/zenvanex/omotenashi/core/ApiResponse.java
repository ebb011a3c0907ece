/*
 * Captures one exchange for the request's callback: the type, path and headers as they were sent,
 * the body decoded back into a map, and the status and body that came back. ApiClient builds one
 * after each post, with status 0 and a null body when the connection failed. ApiClient then reads
 * isSuccess to decide whether to update its context.
 */
package jp.zenvanex.omotenashi.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sent request and the server's answer. It succeeds when the server answers 2xx with JSON
 * "Status" "SUCCESS".
 */
final class ApiResponse {
    private static final String STATUS = "Status";
    private static final String SUCCESS = "SUCCESS";

    @NonNull private final ApiRequestType requestType;
    @NonNull private final String requestPath;
    @NonNull private final Map<String, String> requestHeaders;
    @NonNull private final Map<String, String> requestBody;
    private final int statusCode;
    @Nullable private final String responseBody;

    /**
     * @param statusCode   the HTTP status, or 0 when no answer came
     * @param responseBody the answer's body, or null when no answer came
     */
    ApiResponse(@NonNull ApiRequestType requestType, @NonNull String requestPath,
                @NonNull Map<String, String> requestHeaders, @NonNull byte[] requestBody,
                int statusCode, @Nullable String responseBody) {
        this.requestType = requestType;
        this.requestPath = requestPath;
        this.requestHeaders = requestHeaders;
        // The sent bytes are decoded as UTF-8, parsed back by UrlEncodedApiRequestBody into JSON
        // and flattened, so callers see the body as key-value pairs.
        this.requestBody = toMap(new UrlEncodedApiRequestBody(
                new String(requestBody, StandardCharsets.UTF_8)).getJSONObject());
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }

    @NonNull
    private static Map<String, String> toMap(@NonNull JSONObject json) {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Empty keys are dropped. optString turns any JSON value into its string form.
            if (!key.isEmpty()) {
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    @NonNull
    ApiRequestType getRequestType() {
        return requestType;
    }

    @NonNull
    String getRequestPath() {
        return requestPath;
    }

    @NonNull
    Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    @NonNull
    Map<String, String> getRequestBody() {
        return requestBody;
    }

    int getStatusCode() {
        return statusCode;
    }

    @Nullable
    String getResponseBody() {
        return responseBody;
    }

    boolean isSuccess() {
        // Success needs all three of the following: a status from 200 to 299, a non-null body, and
        // a JSON object whose Status is SUCCESS. Status 0 after an IOException, an empty body and
        // non-JSON text all fail.
        if (statusCode < 200 || statusCode >= 300 || responseBody == null) {
            return false;
        }
        try {
            // getString throws when Status is absent, which lands in the catch as failure; a
            // lower-case success also fails.
            return SUCCESS.equals(new JSONObject(responseBody).getString(STATUS));
        } catch (JSONException e) {
            return false;
        }
    }
}
