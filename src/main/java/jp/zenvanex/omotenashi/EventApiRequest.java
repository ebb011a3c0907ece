/*
 * Builds one measurement-event request for the SDK server and reports its outcome to an optional
 * listener. The static entry points sendEvent and sendSystemEvent first check ApiRequestMode, then
 * call the private constructor. The constructor fixes the URL (endpoint plus an EVENT_ID query)
 * and the form-encoded body once. The request is then handed to doSend inside an
 * OmotenashiApiWaitTask, and the transport reads it back through getUrl, getBody and getHeader.
 * The result callbacks forward a boolean to the listener, but nothing reaches the listener when
 * sending is disabled.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.EnumSet;

import jp.zenvanex.omotenashi.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.http.ApiRequestBody;
import jp.zenvanex.omotenashi.http.ApiRequestHeader;
import jp.zenvanex.omotenashi.http.ApiRequestUrl;
import jp.zenvanex.omotenashi.http.ReadTimeout;

/**
 * 指定のイベント情報をOmotenashiサーバへ送信する為のAPI。
 */
class EventApiRequest extends AbstractApiRequest {
    /**
     * Endpoint name that OmotenashiApiRequestUrl appends to the server base URI; package-visible,
     * unlike the body keys below.
     */
    static final String ENDPOINT = "MeasurementEvent";

    /**
     * Form-field keys of the request body; EVENT_ID is also repeated as a URL query parameter.
     */
    private static final String EVENT_PARAM_EVENT_ID = "EVENT_ID";
    private static final String EVENT_PARAM_ACTION = "ACTION";
    private static final String EVENT_PARAM_LABEL = "LABEL";
    private static final String EVENT_PARAM_ORDER_ID = "ORDER_ID";
    private static final String EVENT_PARAM_SKU = "SKU";
    private static final String EVENT_PARAM_ITEM_NAME = "ITEM_NAME";
    private static final String EVENT_PARAM_PRICE = "PRICE";
    private static final String EVENT_PARAM_QUANTITY = "QUANTITY";
    private static final String EVENT_PARAM_CURRENCY = "CURRENCY";
    private static final String EVENT_PARAM_IS_SANDBOX = "IS_SANDBOX";

    @NonNull
    private final ApiRequestUrl mRequestUri;
    @NonNull
    private final UrlEncodedApiRequestBody mRequestBody;
    @Nullable
    private final EventApiListener mListener;

    private EventApiRequest(int eventId,
                            @Nullable final String action,
                            @Nullable final String label,
                            @Nullable final String orderId,
                            @Nullable final String sku,
                            @Nullable final String itemName,
                            final double price,
                            final int quantity,
                            @Nullable final String currency,
                            final boolean isSandbox,
                            @Nullable final EventApiListener listener) {
        // The URL adds APP_ID, INSTALL_ID, EVENT_DATE, RETRY_COUNT, APP_VIEWER_ID, SDK_VERSION and
        // SDK_EDITION in its own constructor, so the URL's event date and AppViewer ID are fixed
        // at this moment.
        mRequestUri = new OmotenashiApiRequestUrl(ENDPOINT);
        // EVENT_ID is sent twice: in the query string here and in the body below.
        mRequestUri.addQueryParam(EVENT_PARAM_EVENT_ID, String.valueOf(eventId));

        final UrlEncodedApiRequestBody.Builder builder = new UrlEncodedApiRequestBody.Builder();
        // Nullable text fields use the three-argument addParam: the text fields pass an empty
        // string as the third argument, and currency passes "JPY".
        builder.addParam(EVENT_PARAM_EVENT_ID, String.valueOf(eventId), "");
        builder.addParam(EVENT_PARAM_ACTION, action, "");
        builder.addParam(EVENT_PARAM_LABEL, label, "");
        builder.addParam(EVENT_PARAM_ORDER_ID, orderId, "");
        builder.addParam(EVENT_PARAM_SKU, sku, "");
        builder.addParam(EVENT_PARAM_ITEM_NAME, itemName, "");
        // Primitives go through String.valueOf and can never be null: a price of 1200 becomes
        // "1200.0", and a quantity of 3 becomes "3".
        builder.addParam(EVENT_PARAM_PRICE, String.valueOf(price));
        builder.addParam(EVENT_PARAM_QUANTITY, String.valueOf(quantity));
        builder.addParam(EVENT_PARAM_CURRENCY, currency, "JPY");
        // IS_SANDBOX appears only when isSandbox is true; a non-sandbox body omits the field
        // rather than sending "0". sendEvent always passes false, so only sendSystemEvent can add
        // it.
        if (isSandbox) {
            builder.addParam(EVENT_PARAM_IS_SANDBOX, "1", "1");
        }
        // Built once; every getBody call returns this same body.
        mRequestBody = builder.build();

        mListener = listener;
    }

    /**
     * Creates a request with no listener, skipping the ApiRequestMode check and the send, so tests
     * can inspect getUrl, getBody and getHeader directly.
     */
    @NonNull
    public static EventApiRequest getInstanceForTest(int eventId,
                                                     @Nullable String action,
                                                     @Nullable String label,
                                                     @Nullable String orderId,
                                                     @Nullable String sku,
                                                     @Nullable String itemName,
                                                     double price,
                                                     int quantity,
                                                     @Nullable String currency,
                                                     boolean isSandbox) {
        return new EventApiRequest(
                eventId,
                action,
                label,
                orderId,
                sku,
                itemName,
                price,
                quantity,
                currency,
                isSandbox,
                null
        );
    }

    /**
     * 任意のイベント計測を実行する。
     *
     * @param eventId   イベント種別を表すID
     * @param action    対象に対して発生させるアクション情報
     * @param label     より詳細なイベント情報
     * @param orderId   注文(トランザクション)ID
     * @param sku       商品に付与された識別子
     * @param itemName  商品の名前
     * @param price     アイテムの価格
     * @param quantity  購入されたアイテム数
     * @param currency  ISO 4217で定義される1種類の通貨を表す3文字のコード
     * @param listener  送信終了時に実行されるコールバック
     */
    @MainThread
    public static void sendEvent(int eventId,
                                 @Nullable final String action,
                                 @Nullable final String label,
                                 @Nullable final String orderId,
                                 @Nullable final String sku,
                                 @Nullable final String itemName,
                                 final double price,
                                 final int quantity,
                                 @Nullable final String currency,
                                 @Nullable final EventApiListener listener) {
        // When sending is disabled, the method returns before any request exists, so the listener
        // is never called.
        if (!ApiRequestMode.isEnabled()) {
            OmoteLog.i("API 通信モードが停止されているため、イベント計測を行いません。");
            return;
        }

        // Ordinary events always pass false for the body's sandbox flag. The header may still
        // carry Is-sandbox, based on Omotenashi.isPushSandbox.
        final EventApiRequest request = new EventApiRequest(
                eventId,
                action,
                label,
                orderId,
                sku,
                itemName,
                price,
                quantity,
                currency,
                false,
                listener
        );
        // Sent with the CONVERSION wait target and the NORMAL read timeout; sendSystemEvent
        // differs only in its sandbox flag and the LONG timeout.
        request.doSend(
                new OmotenashiApiWaitTask(request,
                                          EnumSet.of(OmotenashiApiWaitTask.WaitTarget.CONVERSION),
                                          true,
                                          ReadTimeout.NORMAL),
                false
        );
    }

    /**
     * システムイベント計測を実行する。
     *
     * @param eventId    イベント種別を表すID
     * @param action     対象に対して発生させるアクション情報
     * @param label      より詳細なイベント情報
     * @param orderId    注文(トランザクション)ID
     * @param sku        商品に付与された識別子
     * @param itemName   商品の名前
     * @param price      アイテムの価格
     * @param quantity   購入されたアイテム数
     * @param currency   ISO 4217で定義される1種類の通貨を表す3文字のコード
     * @param isSandbox  Sandbox 環境での送信かどうか
     * @param listener   送信終了時に実行されるコールバック
     */
    @MainThread
    public static void sendSystemEvent(final int eventId,
                                       @Nullable final String action,
                                       @Nullable final String label,
                                       @Nullable final String orderId,
                                       @Nullable final String sku,
                                       @Nullable final String itemName,
                                       final double price,
                                       final int quantity,
                                       @Nullable final String currency,
                                       final boolean isSandbox,
                                       @Nullable final EventApiListener listener) {
        // Same disabled-mode early return as sendEvent: no request is built and the listener is
        // not notified.
        if (!ApiRequestMode.isEnabled()) {
            OmoteLog.i("API 通信モードが停止されているため、イベント計測を行いません。");
            return;
        }

        final EventApiRequest request = new EventApiRequest(eventId, action, label, orderId, sku, itemName, price, quantity, currency, isSandbox,
                                                            listener
        );
        // Uses ReadTimeout.LONG where sendEvent uses NORMAL.
        request.doSend(
                new OmotenashiApiWaitTask(request,
                                          EnumSet.of(OmotenashiApiWaitTask.WaitTarget.CONVERSION),
                                          true,
                                          ReadTimeout.LONG),
                false
        );
    }

    @Override
    @NonNull
    public ApiRequestBody getBody() {
        return mRequestBody;
    }

    /**
     * A new header is built on every call. Its Event-date comes from ApiDateFormatter.now() at
     * call time, so it can differ from the EVENT_DATE fixed in the URL at construction. The
     * AppViewer ID and sandbox state are also read again each time.
     */
    @Override
    @NonNull
    public ApiRequestHeader getHeader() {
        return new OmotenashiApiRequestHeader();
    }

    @Override
    @NonNull
    public ApiRequestUrl getUrl() {
        return mRequestUri;
    }

    /**
     * Each callback runs the base-class handling first and then notifies the listener: false here
     * and in onRequestFatal, true in onRequestSuccess. A null listener is skipped.
     */
    @Override
    public void onRequestError(@NonNull final String uri) {
        super.onRequestError(uri);
        if (mListener != null) {
            mListener.onRequestResult(false);
        }
    }

    @Override
    public void onRequestFatal(@NonNull final Exception e) {
        super.onRequestFatal(e);
        if (mListener != null) {
            mListener.onRequestResult(false);
        }
    }

    @Override
    public void onRequestSuccess(@NonNull final String responseBody) {
        super.onRequestSuccess(responseBody);
        if (mListener != null) {
            mListener.onRequestResult(true);
        }
    }
}
