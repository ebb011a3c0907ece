/*
 * Public static facade that apps call. setUp initializes Component once, and nearly every other
 * method checks Component.isInitialized first. Most of them throw IllegalStateException when it is
 * false, while sendUidAndToken only logs and returns and setCallbackBlock does nothing. The work
 * itself goes to package classes such as SessionApiRequest, PushNotificationApi,
 * AppViewerIdPreference and ApiRequestMode. sendConversion stores the AppViewer ID that later
 * request headers and URLs carry.
 */
package jp.zenvanex.omotenashi;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import jp.zenvanex.omotenashi.push.Push;

import org.json.JSONObject;

/**
 * Omotenashi API の Entry point となるクラス。
 * <p>
 * Omotenashi API によるイベント測定は setUp()を呼び出すことで開始される。
 * deleteAppViewerId()で AppViewer ID をクリアできる。
 */
public final class Omotenashi {
    private Omotenashi() {}

    /**
     * Only toggles log output; unlike setDebugMode, it leaves the config's debug flag, and with it
     * the server URL choice, unchanged.
     */
    public static void setDebugLogEnabled(boolean enabled) {
        OmoteLog.setDebugLogEnabled(enabled);
    }

    /**
     * デバッグモードを設定し、デバッグログ出力も同時に切り替える。
     *
     * @param enabled デバッグモードを有効にする場合 true
     */
    public static void setDebugMode(boolean enabled) {
        // This config flag also decides whether OmoteServerUrl returns the override, staging or
        // production URL.
        ConfigManager.getDefaultConfig().setDebugMode(enabled);
        setDebugLogEnabled(enabled);
    }

    /**
     * SDK を初期化する。既に初期化済みの場合は何もしない。
     *
     * @param context アプリケーションのコンテキスト
     */
    @MainThread
    public static synchronized void setUp(@NonNull Context context) {
        OmoteLog.i("Omotenashi SDK version: %s", "4.21.0");
        // A repeated setUp is logged and ignored rather than rebuilding Component. setUp and
        // tearDown are both synchronized on the class, so this check cannot interleave with a
        // teardown.
        if (Component.isInitialized()) {
            OmoteLog.e("Omotenashi SDK は既に初期化済みです。");
            return;
        }

        Component.setUp(context);

        FingerprintUtil.initialize();
    }

    /**
     * Throws when Component is not initialized.
     */
    public static synchronized void tearDown() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        Component.tearDown();
    }

    /**
     * セッション計測要求を送信する。
     */
    @MainThread
    public static void sendSession() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        SessionApiRequest.sendSession();
    }

    /**
     * Push 用のユーザー識別子と Device Token を送信する。
     *
     * @param uId                ユーザー識別子
     * @param token              端末に保持された PUSH 処理に利用する Device Token
     * @param isInternalTest     内部テスト時の情報送信かどうか
     * @param listener           端末トークン送信が終了した際に実行される Listener
     */
    @MainThread
    public static void sendUidAndToken(@NonNull String uId,
                                       @NonNull String token,
                                       boolean isInternalTest,
                                       @Nullable EventApiListener listener) {
        // Unlike most methods here, an uninitialized SDK is logged and skipped instead of
        // throwing, and the listener is not called.
        if (!Component.isInitialized()) {
            OmoteLog.e("setUp が呼ばれていません。sendUidAndToken 呼び出しを中止しました。");
            return;
        }

        // TextUtils.isEmpty treats null and "" alike; either empty value cancels the send, again
        // without calling the listener.
        if (TextUtils.isEmpty(uId) || TextUtils.isEmpty(token)) {
            OmoteLog.e("国もしくはトークンが空です。キャンセルしました。");
            return;
        }

        PushNotificationApi.sendUidAndToken(uId, token, isInternalTest, listener);
    }

    /**
     * インストール計測用の AppViewer ID を保存する。
     *
     * @param appViewerId          アプリ内ユーザー識別子
     */
    @MainThread
    public static void sendConversion(@NonNull String appViewerId) {
        // No network request happens here. The ID is only stored, and it reaches the server
        // through the App-viewer-id header and the APP_VIEWER_ID query parameter of later
        // requests. While request sending is disabled, the ID is not stored at all.
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        if (!ApiRequestMode.isEnabled()) {
            OmoteLog.i("API 通信モードが停止されているため、インストール計測を行いません。");
            return;
        }
        AppViewerIdPreference.set(appViewerId);
    }

    /**
     * Push 通知の有効状態を送信する。
     *
     * @param isInternalTest    内部テスト時の情報送信かどうか
     * @param receivedPush      Push通知が通っているか否か
     * @param listener          Api通信結果を返す。
     */
    @MainThread
    public static void sendIsEnablePush(boolean isInternalTest,
                                        boolean receivedPush,
                                        @Nullable EventApiListener listener) {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        PushNotificationApi.sendIsEnablePush(isInternalTest, receivedPush, listener);
    }

    /**
     * Push 通知経由でアプリを起動したことを表す計測を送信する。
     *
     * @param appViewerId   アプリ内ユーザー識別子
     * @param deliveryId    Push 通信配信システムが発行する配信情報識別子
     * @param details       配信に際して設定された追加データ
     */
    @MainThread
    public static void sendLaunchFromNotification(@NonNull String appViewerId,
                                                  @NonNull String deliveryId,
                                                  @Nullable JSONObject details) {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        PushNotificationApi.sendLaunchFromNotification(appViewerId, deliveryId, details);
    }

    /**
     * APP_VIEWER_ID の初期化処理を行う。
     */
    public static void deleteAppViewerId() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        AppViewerIdPreference.delete();
    }

    /**
     * リクエスト送信の有効/無効を設定する。
     *
     * @param isEnabled true: リクエスト有効化, false: リクエスト無効化
     */
    public static void setRequestEnabled(boolean isEnabled) {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        // The flag is read by send paths such as EventApiRequest.sendEvent and sendConversion,
        // which return early while it is false.
        ApiRequestMode.setEnabled(isEnabled);
    }

    /**
     * リクエスト送信が有効かどうかを返す。
     */
    public static boolean isRequestEnabled() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        return ApiRequestMode.isEnabled();
    }

    /**
     * 送信先となる SDK自体のサーバ URL を返す。
     * デバッグモード時は、DEV_OMOTENASHI_SDK_SERVER_URL が設定されていれば
     * その URLを返し、設定されていなければステージングの URLを返す。
     * デバッグモードでない場合は本番の URLを返す。
     *
     * @return SDK サーバの URL
     */
    @NonNull
    public static String getServerUrl() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        return OmoteServerUrl.getUriString();
    }

    /**
     * SDKのバージョンを返す
     *
     * @return SDKのバージョン
     */
    @NonNull
    public static String getSdkVersion() {
        // These literals match the SDK_VERSION and SDK_EDITION values written into every request
        // header and URL, and must change together with them.
        return "4.21.0";
    }

    /**
     * SDKのエディションを返す
     *
     * @return SDKのエディション
     */
    @NonNull
    public static String getSdkEdition() {
        return "P";
    }

    /**
     * AppViewerIDを返す
     *
     * @return AppViewerID
     */
    @NonNull
    public static String getAppViewerId() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        // Same accessor that the request header and URL use for their AppViewer ID values.
        return AppViewerIdPreference.safeGet();
    }

    /**
     * 現在の Push Notification サーバが、Sandbox 環境であるか否か。
     *
     * @return true の場合、Push Notification サーバは Sandbox環境
     */
    public static boolean isPushSandbox() {
        // Has no initialization check and reads the context through Component.getInstance(). The
        // request header calls it each time one is built, to decide whether to add Is-sandbox.
        return Push.isPushSandbox(Component.getInstance().getContext());
    }

    /**
     * Before setUp the block is dropped without an error, so it must be set after initialization
     * to take effect.
     */
    public static void setCallbackBlock(@NonNull CallbackBlock block) {
        if (Component.isInitialized()) {
            Component.getInstance().setCallbackBlock(block);
        }
    }
}
