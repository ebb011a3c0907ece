/*
 * Turns each RequestResponse into a JSON object with seven fields, and sends it as a string to
 * Unity's OmotePlugin object under CallbackOnRequestResult.
 */
package jp.zenvanex.omotenashi.unity;

import androidx.annotation.NonNull;

import com.unity3d.player.UnityPlayer;

import jp.zenvanex.omotenashi.core.CallbackBlock;
import jp.zenvanex.omotenashi.core.OmoteLog;
import jp.zenvanex.omotenashi.core.RequestResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each request's result to the Unity object "OmotePlugin" as a JSON object string.
 */
class OmotenashiCallback implements CallbackBlock {
    private static final String SEND_GAME_OBJECT = "OmotePlugin";
    private static final String CALLBACK_METHOD_REQUEST_RESULT = "CallbackOnRequestResult";

    @Override
    public void onRequestResult(@NonNull RequestResponse response) {
        JSONObject json = new JSONObject();
        try {
            // If a put throws, the fields added so far are kept, and the partial object is still
            // sent below after the error is logged.
            json.put("requestType", response.getRequestType().name());
            json.put("isSuccess", response.getIsSuceess());
            json.put("responseCode", response.getResponseCode());
            json.put("endpoint", response.getEndpoint());
            json.put("header", response.getHeader());
            json.put("body", response.getBody());
            json.put("response", response.getResponse());
        } catch (JSONException e) {
            OmoteLog.e("Cannot create JSON of the request result.");
        }

        // Reached on every path, so Unity gets exactly one message per result.
        UnityPlayer.UnitySendMessage(SEND_GAME_OBJECT, CALLBACK_METHOD_REQUEST_RESULT, json.toString());
    }
}
