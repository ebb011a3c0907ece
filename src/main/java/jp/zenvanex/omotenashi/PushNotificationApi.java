/*
 * Sends three push-related measurement events through EventApiRequest: whether push is enabled,
 * the push registration ID, and an app launch from a notification. RequestResponse also matches
 * each event ID defined here to classify the server's reply, so changing a value changes how
 * responses are typed.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * プッシュ通知に関するAPIのモデルクラス
 */
class PushNotificationApi {

    /* 1: プッシュ通知からの起動 */
    static final int PUSH_NOTIFICATION_EVENT_ID = 10001;

    /* 2: UUID+DeviceTokenの送信 */
    static final int SEND_UUID_DEVICE_TOKEN_EVENT_ID = 10002;

    /* 3: プッシュ通知可不可の送信 */
    static final int IS_ENABLED_PUSH_EVENT_ID = 10003;

    /* リソース */
    private static final String PUSH_NOTIFICATION_ACTION = "LaunchFromNotification";
    /**
     * Action names sent alongside the event IDs; each ID above pairs with one action here.
     */
    private static final String SEND_UUID_DEVICE_TOKEN_EVENT_ACTION = "PushDeviceTokenReceived";

    private static final String IS_ENABLED_PUSH_EVENT_ACTION = "IsEnabledPush";

    /* プッシュ通知可不可の値 */
    private static final String IS_ENABLED_PUSH_EVENT_ON = "ON";
    private static final String IS_ENABLED_PUSH_EVENT_OFF = "OFF";

    /**
     * Fixed value passed in the device ID position of the enabled-push event.
     */
    private static final String IS_ENABLED_PUSH_EVENT_DEVICE_ID = "1";

    /**
     * プッシュ送信可不可送信
     *
     * @param isEnabledPush 可不可
     */
    @MainThread
    public static void sendIsEnablePush(boolean isEnabledPush, boolean useManualExpiration, @Nullable EventApiListener listener) {
        String value;
        // The boolean is sent as the string ON or OFF rather than as true or false.
        if (isEnabledPush) {
            value = IS_ENABLED_PUSH_EVENT_ON;
        } else {
            value = IS_ENABLED_PUSH_EVENT_OFF;
        }

        /* ロギング */
        OmoteLog.i("プッシュ通知の可不可を送信します");
        OmoteLog.i("設定 = %s", value);

        // Sent as a system event carrying the caller's expiration flag and listener, with ON or
        // OFF in the value position.
        EventApiRequest.sendSystemEvent(
                PushNotificationApi.IS_ENABLED_PUSH_EVENT_ID,
                PushNotificationApi.IS_ENABLED_PUSH_EVENT_ACTION,
                "", "", IS_ENABLED_PUSH_EVENT_DEVICE_ID/*DEVICE_ID*/, value, 0, 0, null, useManualExpiration, listener);
    }

    /**
     * プッシュ通知用の登録IDを送信
     */
    @MainThread
    public static void sendUidAndToken(
            @Nullable String registrationId, @NonNull String appId, boolean useManualExpiration, @Nullable EventApiListener listener) {
        // A null registration ID is only logged; the event is still sent with that null value.
        if (registrationId == null) {
            OmoteLog.i("登録IDがnullです！");
        }

        // An empty appId stops the call before anything is sent, whatever the registration ID is.
        if (appId.isEmpty()) {
            OmoteLog.w("Country code should not be empty. (Registration Token is not sent.)");
            return;
        }

        /* ロギング */
        OmoteLog.i("プッシュ通知用IDを送信します");
        OmoteLog.i("登録ID = %s", registrationId);

        /* 送信 */
        EventApiRequest.sendSystemEvent(
                PushNotificationApi.SEND_UUID_DEVICE_TOKEN_EVENT_ID,
                PushNotificationApi.SEND_UUID_DEVICE_TOKEN_EVENT_ACTION,
                "", appId, "",
                registrationId, 0, 0, null, useManualExpiration, listener);
    }

    /**
     * プッシュ通知による起動通知
     *
     * @param id      通知ID
     * @param message メッセージ
     * @param params  おもてなし用ペイロード
     */
    @MainThread
    public static void sendLaunchFromNotification(
            @NonNull String id, @NonNull String message, @Nullable JSONObject params) {
        /* ロギング */
        OmoteLog.i("プッシュ通知からの起動計測をおこないます。");
        // Launch events go through sendEvent rather than sendSystemEvent, with no expiration flag
        // and no listener; the payload is sent as its JSON text, or as an empty string when params
        // is null.
        OmoteLog.i("メッセージ id = %s, message = %s, extra = %s", id, message, params);

        /* 送信 */
        EventApiRequest.sendEvent(
                PushNotificationApi.PUSH_NOTIFICATION_EVENT_ID,
                PushNotificationApi.PUSH_NOTIFICATION_ACTION,
                id,
                "",
                params == null ? "" : params.toString(),
                message, 0, 0, null, null);

    }
}
