/*
 * Public entry point of the SDK. Each instance owns a Component that supplies the Context,
 * manifest Config, stored Preference values and the platform provider; each send method builds a
 * request from them and hands it to the shared ApiClient singleton. Event requests (push enable,
 * notification launch, token registration) are queued with enqueueWaitConversion under a label,
 * while sessions and unregistration go straight to send. Every request callback funnels through
 * onRequestResponse to the optional CallbackBlock, and some also notify a per-call listener. The
 * sandbox flag, Omotenashi id and persistent id are read fresh on each call.
 */
package jp.zenvanex.omotenashi.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

import org.json.JSONObject;

/**
 * Omotenashi API SDK のインタフェースクラス。<br>
 * メインスレッドでの初期化が必須です。
 */
public final class Omotenashi {

    /**
     * Created once in the constructor; all instance methods read settings through it.
     */
    @NonNull
    private final Component component;

    /**
     * Omotenashi インスタンスを生成します。
     *
     * @param context コンテキスト
     */
    @MainThread
    public Omotenashi(@NonNull Context context, @NonNull PlatformInfoProvider platformInfoProvider) {
        OmoteLog.i("Omotenashi SDK version: %s", "4.34.0");

        component = new Component(context, platformInfoProvider);
    }

    /**
     * ひもづけられたユニークIDを取得します。<br>
     *
     * @return string 導入済みである場合→UniqueID/ 未導入である場合→empty
     */
    @NonNull
    public static String getAppViewerId() {
        String appViewerId = ApiClient.getInstance().getAppViewerId();
        // ApiClient may hold no id yet; null is mapped to an empty string so callers need no null
        // check.
        return appViewerId == null ? "" : appViewerId;
    }

    /**
     * SDK のバージョンを取得します。
     *
     * @return SDKのバージョン
     */
    @NonNull
    public static String getSdkVersion() {
        // The same version literal is logged in the constructor, so keep both in step when
        // changing it.
        return "4.34.0";
    }

    /**
     * Wraps the raw response and forwards it only when a CallbackBlock has been set; otherwise the
     * result is dropped silently.
     */
    private void onRequestResponse(@NonNull ApiResponse response) {
        RequestResponse requestResponse = new RequestResponse(response);
        CallbackBlock callbackBlock = component.getCallbackBlock();
        if (callbackBlock != null) {
            callbackBlock.onRequestResult(requestResponse);
        }
    }

    /**
     * デバッグログを有効化・無効化をします。
     *
     * @param enable デバッグログを有効にする場合はtrue, 無効にする場合はfalse
     */
    public static void setDebugLogEnabled(boolean enable) {
        OmoteLog.setDebugLogEnabled(enable);
    }

    /**
     * 通信を行うSDKのバージョンを取得します。<br>
     *
     * @return SDKバージョン
     */
    @NonNull
    public String getFcmVersion() {
        // Asks the platform provider, passing this instance's Context; the result depends entirely
        // on that provider.
        return component.getPlatformInfoProvider().getFcmVersion(component.getContext());
    }

    /**
     * 現在のサーバのURLを取得します。
     *
     * @return server url
     */
    @NonNull
    public String getServerUrl() {
        // Returns the manifest dev override when set, otherwise the built-in default.
        return component.getConfig().getServerUrl();
    }

    /**
     * 現在のサーバへのリクエスト送信設定を取得します。
     *
     * @return サーバへのリクエスト送信設定
     */
    public boolean isRequestEnabled() {
        return component.getPreference().isRequestEnabled();
    }

    /**
     * サンドボックスモード(開発・動作確認目的でサーバ送信を行なう)か否かを取得します。
     *
     * @return サンドボックスモードか否か
     */
    public boolean isSandbox() {
        return component.getPreference().isSandbox();
    }

    /**
     * Conversion 計測を行います。
     *
     * @param conversion Conversion名
     */
    @MainThread
    public void sendConversion(@NonNull String conversion) {
        // When requests are disabled in Preference, nothing is handed to ApiClient and no callback
        // fires.
        if (!component.getPreference().isRequestEnabled()) {
            OmoteLog.i("API 通信モードが停止されているため、インストール計測を行いません。");
            return;
        }

        ApiClient.getInstance()
                .notifyConversion(component.getContext(), conversion);
    }

    /**
     * push通知可否状態を送信します。
     *
     * @param enable true or false
     */
    @MainThread
    public void sendIsEnablePush(boolean enable, @Nullable EventApiListener listener) {
        // The event date is taken now, at call time, not when the queued request is eventually
        // sent.
        ApiPendingRequest req = EventApiPendingRequest.createSetEnableApiPendingRequest(
                component.getConfig()
                , component.getPreference().isSandbox()
                , new Date()
                , component.getPreference().getOmotenashiId()
                , component.getPersistentId()
                , enable, new ApiRequestCallback() {
            @Override
            public void onRequestResult(@NonNull ApiResponse response) {
                // The CallbackBlock is told first; the listener then gets only the success flag.
                onRequestResponse(response);

                if (listener != null) {
                    listener.onRequestResult(response.isSuccess());
                }
            }
        }
                , component.getPlatformInfoProvider()
        );
        // Handed to ApiClient as a pending request; its createRequest needs a Context and app
        // viewer id before it can be sent.
        ApiClient.getInstance().enqueueWaitConversion(component.getContext(), "IsEnablePush", req);
    }

    /**
     * 通知経由でのアプリ起動を送信します。
     *
     * @param campaign  キャンペーン名
     * @param msgid     メッセージID
     * @param cyooption payload の cyooption値
     */
    @MainThread
    public void sendLaunchFromNotification(
            @NonNull String campaign
            , @NonNull String msgid
            , @Nullable JSONObject cyooption
    ) {
        // A null cyooption becomes an empty string; otherwise the JSON object's text form is sent.
        // This event reports only through the CallbackBlock, since it takes no listener.
        ApiPendingRequest req =
                EventApiPendingRequest.createLaunchFromNotificationApiPendingRequest(
                component.getConfig()
                , component.getPreference().isSandbox()
                , new Date()
                , component.getPreference().getOmotenashiId()
                , component.getPersistentId()
                , campaign
                , msgid
                , cyooption == null ? "" : cyooption.toString()
                , new ApiRequestCallback() {
            @Override public void onRequestResult(@NonNull ApiResponse response) {
                onRequestResponse(response);
            }
        }
                , component.getPlatformInfoProvider()
        );
        ApiClient.getInstance()
                .enqueueWaitConversion(component.getContext(), "LaunchFromNotification", req);
    }

    /**
     * セッションを送信します。
     *
     * @param msMsgID メッセージID(ない場合はnull)
     * @param referer リファラ(ない場合はnull)
     */
    @MainThread
    public void sendSession(@Nullable String msMsgID, @Nullable String referer) {
        if (!component.getPreference().isRequestEnabled()) {
            OmoteLog.i("API 通信モードが停止されているため、インストール計測を行いません。");
            return;
        }

        // Built ready to send rather than as a pending request, and it includes the notification
        // status read from the system at this moment.
        SessionApiRequest request = new SessionApiRequest(component.getContext()
                , component.getConfig()
                , component.getPreference().isSandbox()
                , new Date()
                , msMsgID, referer, component.getPreference().getOmotenashiId()
                , component.getPersistentId()
                , NotificationStatus.getCurrentStatus(component.getContext())
                , new ApiRequestCallback() {
            @Override public void onRequestResult(@NonNull ApiResponse response) {
                onRequestResponse(response);
            }
        }
                , component.getPlatformInfoProvider()
        );

        // Sent through ApiClient.send rather than through enqueueWaitConversion like the event
        // requests.
        ApiClient.getInstance().send(request);
    }

    /**
     * Registers the device token and country.
     *
     * @param token device token
     * @param country country
     * @param listener listener
     */
    @MainThread
    public void sendUidAndToken(
            @NonNull String token, @NonNull String country,
            @Nullable EventApiListener listener
    ) {
        // TextUtils.isEmpty also rejects null, so a missing value cancels the call with no request
        // and no listener callback.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(country)) {
            OmoteLog.e("国もしくはトークンが空です。キャンセルしました。");
            return;
        }
        // Queued under RegisterToken; the request can be skipped when the stored context already
        // holds the same token and country.
        ApiPendingRequest req = EventApiPendingRequest.createRegisterTokenApiPendingRequest(
                component.getConfig()
                , component.getPreference().isSandbox()
                , new Date()
                , component.getPreference().getOmotenashiId()
                , component.getPersistentId()
                , token
                , country
                , new ApiRequestCallback() {
            @Override
            public void onRequestResult(@NonNull ApiResponse response) {
                onRequestResponse(response);

                if (listener != null) {
                    listener.onRequestResult(response.isSuccess());
                }
            }
        }
                , component.getPlatformInfoProvider()
        );
        ApiClient.getInstance()
                .enqueueWaitConversion(component.getContext(), "RegisterToken", req);
    }

    /**
     * リクエスト結果を受け取るコールバックを設定します。
     *
     * @param callbackBlock コールバック
     */
    public void setCallbackBlock(@NonNull CallbackBlock callbackBlock) {
        component.setCallbackBlock(callbackBlock);
    }

    /**
     * サーバへのリクエスト送信設定を変更します。<br>
     * falseを指定するとリクエストが全く送信されなくなります。
     *
     * @param enable サーバへのリクエスト送信設定
     */
    public void setRequestEnabled(boolean enable) {
        // Stored in Preference, so sendConversion and sendSession consult it on later calls.
        component.getPreference().setRequestEnabled(enable);
    }

    /**
     * サンドボックスモード(開発・動作確認目的でサーバ送信を行なう)か否かを設定します。
     *
     * @param enable サンドボックスモードを使用するか否か
     */
    public void setSandbox(boolean enable) {
        // Read at each send, so it affects requests built after this call.
        component.getPreference().setSandbox(enable);
    }

    /**
     * Omotenashi へのデータ送信を停止します。
     *
     * @param skipUnregistAPIRequest trueの場合アンインストールのリクエストを送信しません。
     * @param unregisterApiListener  結果を受け取るリスナー(任意)
     */
    public void unregister(
            boolean skipUnregistAPIRequest
            , @Nullable UnregisterApiListener unregisterApiListener
    ) {
        String appViewerId = ApiClient.getInstance().getAppViewerId();
        // Without an app viewer id, or when the caller opts out, unregistration happens locally:
        // ApiClient is told of the uninstall and the listener receives true at once.
        if (skipUnregistAPIRequest || appViewerId == null || appViewerId.isEmpty()) {
            ApiClient.getInstance().notifyUninstall();
            if (unregisterApiListener != null)
                unregisterApiListener.onUnregistered(true);
            return;
        }

        UnregisterApiRequest request = new UnregisterApiRequest(component.getContext()
                , component.getConfig()
                , component.getPreference().isSandbox()
                , new Date()
                , appViewerId
                , component.getPreference().getOmotenashiId()
                , component.getPersistentId()
                , new ApiRequestCallback() {
            @Override
            public void onRequestResult(@NonNull ApiResponse response) {
                // ApiClient.notifyUninstall runs only on a successful response; on failure it is
                // not called and the listener receives false.
                if (response.isSuccess()) {
                    ApiClient.getInstance().notifyUninstall();
                }

                if (unregisterApiListener != null) {
                    unregisterApiListener.onUnregistered(response.isSuccess());
                }

                // Here the CallbackBlock is notified last, after the listener, which is the
                // reverse of the push and token events.
                onRequestResponse(response);
            }
        }
                , component.getPlatformInfoProvider()
        );

        ApiClient.getInstance().send(request);
    }
}
