/*
 * Wraps one finished request with its header, body, endpoint name, raw response text and HTTP
 * code, and derives two facts in the constructor. The request type comes from the endpoint and,
 * for measurement events, from the body's EVENT_ID matched against PushNotificationApi's IDs.
 * Success means the response JSON has a Status of exactly SUCCESS. Both facts are computed once
 * and only read afterwards.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * リクエストデータ
 */
public class RequestResponse {

    /* ********************* */
    /* RequestResponseクラス種別 */
    public enum RequestType {
        /**
         * SESSION comes from the Session endpoint, the three push types and EVENT come from
         * MeasurementEvent, and UNDEFINED comes from any other endpoint.
         */
        SESSION,
        LAUNCH_FROM_PUSH,
        DEVICE_TOKEN_RECEIVED,
        IS_ENABLED_PUSH,
        EVENT,
        UNDEFINED
    }

    /* ********************* */
    /* メンバ */
    private boolean _isSuccess;
    @NonNull
    private final JSONObject _header;
    @NonNull
    private final JSONObject _body;
    @NonNull
    private final String _endpoint;
    @NonNull
    private final String _response;
    private final int _responseCode;
    /**
     * Assigned only inside the constructor's switch; it stays unset if reading EVENT_ID throws
     * first.
     */
    private RequestType _requestType;

    /* ********************* */
    /* 定数 */
    private static final String STATUS = "Status";
    private static final String SUCCESS = "SUCCESS";

    /**
     * コンストラクタ
     *
     * @param header       ヘッダー
     * @param body         ボディ
     * @param endpoint     エンドポイント
     * @param response     レスポンス
     * @param responseCode レスポンスコード
     */
    public RequestResponse(@NonNull JSONObject header, @NonNull JSONObject body, @NonNull String endpoint, @NonNull String response, int responseCode) {
        _header = header;
        _body = body;
        _endpoint = endpoint;
        _response = response;
        _responseCode = responseCode;
        // A local final String initialized with a constant can serve as a case label in the switch
        // below.
        final String MEASUREMENT_EVENT = "MeasurementEvent";

        try {
            /* リクエストタイプ */
            switch (endpoint) {
                /* Event有り */
                case MEASUREMENT_EVENT:
                    // EVENT_ID is stored as a string and parsed to an int: "10002" gives
                    // DEVICE_TOKEN_RECEIVED, while an ID such as "20" falls through to EVENT.
                    switch (Integer.parseInt(body.getString("EVENT_ID"))) {
                        case PushNotificationApi.IS_ENABLED_PUSH_EVENT_ID: {
                            _requestType = RequestType.IS_ENABLED_PUSH;
                            break;
                        }

                        case PushNotificationApi.PUSH_NOTIFICATION_EVENT_ID: {
                            _requestType = RequestType.LAUNCH_FROM_PUSH;
                            break;
                        }

                        case PushNotificationApi.SEND_UUID_DEVICE_TOKEN_EVENT_ID: {
                            _requestType = RequestType.DEVICE_TOKEN_RECEIVED;
                            break;
                        }

                        default: {
                            _requestType = RequestType.EVENT;
                            break;
                        }
                    }

                    break;

                case SessionApiRequest.ENDPOINT:
                    _requestType = RequestType.SESSION;
                    break;

                default:
                    _requestType = RequestType.UNDEFINED;
                    break;
            }

            /* ステータス */
            JSONObject responseJson = new JSONObject(response);
            String responseStatus = responseJson.getString(STATUS);
            // The comparison is case-sensitive: a Status of "success" leaves the result false.
            _isSuccess = responseStatus.equals(SUCCESS);
        } catch (JSONException e) {
            // On any JSONException, including a response that is not JSON or has no Status,
            // _isSuccess keeps its default of false.
            e.printStackTrace();
        }
    }

    /* ********************* */
    /* ゲッタ */

    /**
     * リクエストヘッダーゲッタ
     *
     * @return ヘッダー
     */
    @NonNull
    public JSONObject getHeader() {
        return _header;
    }

    /**
     * リクエストステータスゲッタ
     *
     * @return ステータス
     */
    public boolean getIsSuceess() {
        // False both for a status other than SUCCESS and for a response that could not be parsed.
        return _isSuccess;
    }

    /**
     * リクエストボディゲッタ
     *
     * @return ボディ
     */
    @NonNull
    public JSONObject getBody() {
        return _body;
    }

    /**
     * エンドポイントゲッタ
     *
     * @return エンドポイント
     */
    @NonNull
    public String getEndpoint() {
        return _endpoint;
    }

    /**
     * レスポンスゲッタ
     *
     * @return レスポンス
     */
    @NonNull
    public String getResponse() {
        return _response;
    }

    /**
     * レスポンスコードゲッタ
     *
     * @return レスポンスコード
     */
    public int getResponseCode() {
        return _responseCode;
    }

    /**
     * リクエストのタイプゲッタ
     *
     * @return リクエストのタイプ
     */
    @NonNull
    public RequestType getRequestType() {
        return _requestType;
    }
}
