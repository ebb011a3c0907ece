/*
 * Builds and sends the session request. sendSession returns at once when API mode is disabled.
 * Otherwise it creates a request and passes it as the listener of an OmotenashiApiWaitTask, which
 * waits for the app viewer ID, has retry on and uses the normal read timeout, and then starts the
 * send. getBody, getHeader and getUrl supply the device-information body, a new
 * OmotenashiApiRequestHeader and the Session endpoint URL.
 */
package jp.zenvanex.omotenashi;

import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import java.util.EnumSet;

import jp.zenvanex.omotenashi.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.http.ApiRequestBody;
import jp.zenvanex.omotenashi.http.ApiRequestHeader;
import jp.zenvanex.omotenashi.http.ApiRequestUrl;
import jp.zenvanex.omotenashi.http.ReadTimeout;

/**
 * セッションのリクエスト
 */
class SessionApiRequest extends AbstractApiRequest {
    /** クライアントからのリクエスト先 */
    static final String ENDPOINT = "Session";

    /**
     * コンストラクタ
     */
    private SessionApiRequest() {
        super();
    }

    /***********************JUnit用************************/
    @NonNull
    public static SessionApiRequest getInstanceForTest() {
        return new SessionApiRequest();
    }

    /**
     * セッションを送信
     */
    @MainThread
    public static void sendSession() {
        /* API通信停止時は何もしない */
        if (!ApiRequestMode.isEnabled()) {
            // Nothing is queued or retried in this case; the call simply ends.
            OmoteLog.i("API 通信モードが停止されているため、起動計測を行いません。");
            return;
        }

        /* リクエストクラス用意 */
        SessionApiRequest request = new SessionApiRequest();

        /* 待機リクエスト生成 */
        OmotenashiApiWaitTask task = new OmotenashiApiWaitTask(
                request, EnumSet.of(OmotenashiApiWaitTask.WaitTarget.CONVERSION), true, ReadTimeout.NORMAL);

        /* 非同期 */
        request.doSend(task, false);
    }

    /**
     * セッション用パラメータ作成
     *
     * @return ボディ
     */
    @Override
    @NonNull
    public ApiRequestBody getBody() {
        /* セッション送信時にデバイス情報をセット */
        UrlEncodedApiRequestBody.Builder builder = new UrlEncodedApiRequestBody.Builder();
        // Every value is read when getBody runs, not when sendSession is called.
        builder.addParam("DEVICE_MODEL", Build.DEVICE);
        builder.addParam("OS", "Android");
        builder.addParam("OS_VERSION", Build.VERSION.RELEASE);
        builder.addParam("CARRIER", Build.BRAND);
        builder.addParam("SCREEN_SIZE", FingerprintUtil.getScreenSizeDescription());
        builder.addParam("IP_ADDRESS", FingerprintUtil.getIpAddress());
        builder.addParam("DEVICE_INFO", FingerprintUtil.getDeviceInfoHash());
        // This is the same value the wait task polls until it is non-empty before the parent send
        // proceeds.
        builder.addParam("APP_VIEWER_ID", AppViewerIdPreference.safeGet());

        /* プッシュのサンドボックス利用時のみフラグを送信 */
        if (Omotenashi.isPushSandbox()) {
            // Without sandbox the IS_SANDBOX key is left out entirely rather than sent as 0.
            builder.addParam("IS_SANDBOX", "1");
        }

        return builder.build();
    }

    /**
     * セッション用Header
     *
     * @return ヘッダー
     */
    @Override
    @NonNull
    public ApiRequestHeader getHeader() {
        OmotenashiApiRequestHeader header = new OmotenashiApiRequestHeader();
        return header;
    }

    /**
     * セッション用URL
     *
     * @return URL
     */
    @Override
    @NonNull
    public ApiRequestUrl getUrl() {
        // The endpoint name Session is also what RequestResponse matches to classify the reply as
        // SESSION.
        OmotenashiApiRequestUrl url = new OmotenashiApiRequestUrl(ENDPOINT);
        return url;
    }

}
