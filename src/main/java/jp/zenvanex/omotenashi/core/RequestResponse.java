/*
 * Wraps an ApiResponse as a read-only record of one API exchange. It holds the request headers and
 * body as JSON objects, the request path, the raw response text, the status code, the success
 * flag, and a public request type mapped from the internal ApiRequestType. All values are captured
 * once in the constructor.
 */
package jp.zenvanex.omotenashi.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public class RequestResponse{
    public enum RequestType{
        SESSION,
        LAUNCH_FROM_PUSH,
        DEVICE_TOKEN_RECEIVED,
        IS_ENABLED_PUSH,
        UNREGISTER,
        UNDEFINED;

        /**
         * Maps internal request kinds onto public names; for example, REGISTER_TOKEN becomes
         * DEVICE_TOKEN_RECEIVED, and any kind not listed becomes UNDEFINED.
         */
        @NonNull
        private static RequestType fromApiRequestType(@NonNull ApiRequestType t){
            switch (t){
                case SESSION:
                    return SESSION;

                case REGISTER_TOKEN:
                    return DEVICE_TOKEN_RECEIVED;

                case LAUNCH_FROM_NOTIFICATION:
                    return LAUNCH_FROM_PUSH;

                case SEND_ENABLE_PUSH:
                    return IS_ENABLED_PUSH;

                case UNREGISTER:
                    return UNREGISTER;

                default:
                    return UNDEFINED;
            }
        }
    }

    @NonNull
    private final JSONObject body;
    @NonNull
    private final String endpoint;
    @NonNull
    private final JSONObject headers;
    @Nullable
    private final String response;
    private final int statusCode;
    private final boolean isSuccess;
    private final RequestType requestType;

    RequestResponse(@NonNull ApiResponse apiResponse){
        headers = new JSONObject(apiResponse.getRequestHeaders());
        body = new JSONObject(apiResponse.getRequestBody());
        endpoint = apiResponse.getRequestPath();
        response = apiResponse.getResponseBody();
        statusCode = apiResponse.getStatusCode();
        requestType = RequestType.fromApiRequestType(apiResponse.getRequestType());
        isSuccess = apiResponse.isSuccess();
    }

    @NonNull
    public JSONObject getBody(){
        return body;
    }

    @NonNull
    public String getEndpoint(){
        return endpoint;
    }

    @NonNull
    public JSONObject getHeader(){
        return headers;
    }

    /**
     * Returns the flag from ApiResponse.isSuccess as captured at construction; it is not derived
     * from statusCode here.
     */
    public boolean getIsSuceess(){
        return isSuccess;
    }

    @NonNull
    public RequestType getRequestType(){
        return requestType;
    }

    @NonNull
    public String getResponse(){
        // A null response body is exposed as an empty string, so callers cannot tell a missing
        // body from an empty one.
        return response != null ? response : "";
    }

    public int getResponseCode(){
        return statusCode;
    }
}
