/*
 * Builds deferred measurement-event requests for three event kinds: launch from a notification,
 * push token registration, and push enable state. Each factory packs its own arguments into the
 * same generic slots (label, sku, itemName, orderId) and picks a ContextDelegate. createRequest
 * later binds a Context and app viewer id, producing an EventApiRequest that reads those slots
 * back to form the body, headers and URI. The delegate lets a request decide, from the stored
 * ApiContext, whether to skip and how to update that context afterward.
 */
package jp.zenvanex.omotenashi.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class EventApiPendingRequest implements ApiPendingRequest {

    /**
     * Each kind carries the numeric id sent as EVENT_ID and in the body, plus the action name put
     * in the body; getType below maps each kind to its ApiRequestType.
     */
    enum EventType {
        LAUNCH_FROM_NOTIFICATION(10001, "LaunchFromNotification"),
        REGISTER_TOKEN(10002, "PushDeviceTokenReceived"),
        IS_ENABLE_PUSH(10003, "IsEnabledPush");

        private final int id;
        @NonNull private final String action;

        EventType(int id, @NonNull String action) {
            this.id = id;
            this.action = action;
        }

        @NonNull
        public String getAction() {
            return action;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Passed as the sku slot of the enable-push event, so that event always sends "1" there.
     */
    private static final int EVENT_OS_CODE = 1;

    @NonNull
    public static ApiPendingRequest createLaunchFromNotificationApiPendingRequest(
            @NonNull Config config,
            boolean isSandbox,
            @NonNull Date eventDate,
            @NonNull String omotenashiId,
            @NonNull String persistentId,
            @NonNull String campaign,
            @NonNull String msgid,
            @NonNull String cyooption,
            @NonNull ApiRequestCallback callback,
            @NonNull PlatformInfoProvider platformInfoProvider
    ) {
        // Arguments land out of parameter order: campaign fills label, cyooption fills sku, msgid
        // fills itemName, and orderId stays empty.
        return new EventApiPendingRequest(EventType.LAUNCH_FROM_NOTIFICATION, config, isSandbox
                , eventDate, omotenashiId, persistentId, campaign, cyooption, msgid, "", callback
                , platformInfoProvider
                , ContextDelegate.standardDelegate()
        );
    }

    @NonNull
    public static ApiPendingRequest createRegisterTokenApiPendingRequest(
            @NonNull Config config,
            boolean isSandbox,
            @NonNull Date eventDate,
            @NonNull String omotenashiId,
            @NonNull String persistentId,
            @NonNull String token,
            @NonNull String country,
            @NonNull ApiRequestCallback callback,
            @NonNull PlatformInfoProvider platformInfoProvider
    ) {
        // Token fills itemName and country fills orderId; label is null and sku is empty. The
        // delegate below makes the request skip when both values already match the stored context,
        // and writes them into the context otherwise.
        return new EventApiPendingRequest(EventType.REGISTER_TOKEN, config, isSandbox, eventDate
                , omotenashiId, persistentId, null, "", token, country, callback
                , platformInfoProvider
                , new ContextDelegate() {
            @Override
            public boolean shouldSkip(@NonNull ApiContext apiContext) {
                // TextUtils.equals treats two nulls as equal and null versus a string as unequal.
                // So a context with no stored token never matches a non-empty token, and the first
                // registration is not skipped.
                if (TextUtils.equals(token, apiContext.getToken())
                        && TextUtils.equals(country, apiContext.getCountry())) {
                    OmoteLog.i("Token and country are not changed. skip token registration.");
                    return true;
                }
                return false;
            }

            @NonNull
            @Override
            public ApiContext updateContext(@NonNull ApiContext.Editor editor) {
                // Records the sent token and country so that a later call with the same pair is
                // skipped.
                return editor
                        .setToken(token)
                        .setCountry(country)
                        .build();
            }
        }
        );
    }

    @NonNull
    public static ApiPendingRequest createSetEnableApiPendingRequest(
            @NonNull Config config,
            boolean isSandbox,
            @NonNull Date eventDate,
            @NonNull String omotenashiId,
            @NonNull String persistentId,
            boolean enable,
            @NonNull ApiRequestCallback callback,
            @NonNull PlatformInfoProvider platformInfoProvider
    ) {
        // sku is "1" from EVENT_OS_CODE and itemName is ON or OFF from the flag; label is null and
        // orderId is empty.
        return new EventApiPendingRequest(EventType.IS_ENABLE_PUSH, config, isSandbox
                , eventDate, omotenashiId, persistentId, null, String.valueOf(EVENT_OS_CODE)
                , (enable ? "ON" : "OFF"), "", callback, platformInfoProvider
                , ContextDelegate.standardDelegate()
        );
    }

    private final boolean isSandbox;
    @NonNull private final Config config;
    @NonNull private final Date eventDate;
    @NonNull private final String uniqueId;
    @NonNull private final String persistentId;
    /**
     * Generic slots whose meaning depends on the event kind; the factories above show which
     * argument lands in each.
     */
    @Nullable private final String label;
    @NonNull private final String sku;
    @NonNull private final String itemName;
    @NonNull private final String orderId;
    @NonNull private final ApiRequestCallback callback;
    @NonNull private final PlatformInfoProvider platformInfoProvider;
    @NonNull private final EventType type;
    @NonNull private final ContextDelegate contextDelegate;

    EventApiPendingRequest(
            @NonNull EventType type,
            @NonNull Config config,
            boolean isSandbox,
            @NonNull Date eventDate,
            @NonNull String uniqueId,
            @NonNull String persistentId,
            @Nullable String label,
            @NonNull String sku,
            @NonNull String itemName,
            @NonNull String orderId,
            @NonNull ApiRequestCallback callback,
            @NonNull PlatformInfoProvider platformInfoProvider,
            @NonNull ContextDelegate contextDelegate
    ) {
        this.type = type;
        this.config = config;
        this.isSandbox = isSandbox;
        this.eventDate = eventDate;
        this.uniqueId = uniqueId;
        this.persistentId = persistentId;
        this.label = label;
        this.sku = sku;
        this.itemName = itemName;
        this.orderId = orderId;
        this.callback = callback;
        this.platformInfoProvider = platformInfoProvider;
        this.contextDelegate = contextDelegate;
    }

    @NonNull
    @Override public ApiRequest createRequest(@NonNull Context context
            , @NonNull String appViewerId
    ) {
        // Pairs the event kind with the late-bound Context and app viewer id; the pending request
        // itself is kept and read on every body, header and URI call.
        return new EventApiRequest(type, context, appViewerId, this);
    }

    /**
     * Strategy that decides, from the stored ApiContext, whether to skip a request and what to
     * write back into that context.
     */
    private interface ContextDelegate {
        boolean shouldSkip(@NonNull ApiContext apiContext);
        @NonNull ApiContext updateContext(@NonNull ApiContext.Editor editor);

        @NonNull
        static ContextDelegate standardDelegate() {
            return new EventApiPendingRequest.ContextDelegate() {
                @Override
                public boolean shouldSkip(@NonNull ApiContext apiContext) {
                    return false;
                }

                @NonNull
                @Override
                public ApiContext updateContext(@NonNull ApiContext.Editor editor) {
                    return editor.build();
                }
            };
        }
    }

    static class EventApiRequest implements ApiRequest {

        private static final String URI_RELATIVE_PATH = "v1/MeasurementEvent";

        @NonNull private final Context context;
        @NonNull private final EventApiPendingRequest pendingRequest;
        @NonNull private final String appViewerId;
        @NonNull private final EventType type;

        EventApiRequest(@NonNull EventType type
                , @NonNull Context context
                , @NonNull String appViewerId
                , @NonNull EventApiPendingRequest pendingRequest
        ) {
            this.type = type;
            this.context = context;
            this.appViewerId = appViewerId;
            this.pendingRequest = pendingRequest;
        }

        @NonNull
        @Override public byte[] getBody() {
            // Slot order here differs from the constructor: label, orderId, sku, itemName,
            // followed by fixed literal arguments and the sandbox flag.
            return ApiRequestHelper.createMeasurementEventBody(type.id, type.action
                    , pendingRequest.label, pendingRequest.orderId, pendingRequest.sku
                    , pendingRequest.itemName, 0.0, 0, null, pendingRequest.isSandbox
            );
        }

        @NonNull
        @Override public ApiRequestCallback getCallback() {
            return pendingRequest.callback;
        }

        @NonNull
        @Override public Map<String, String> getHeaders(int retryCount) {
            // Rebuilt for each attempt so retryCount reaches the headers; the event date, ids and
            // sandbox flag are the values captured when the pending request was made.
            return ApiRequestHelper.createV1Headers(
                    context
                    , pendingRequest.config
                    , pendingRequest.isSandbox
                    , pendingRequest.eventDate
                    , appViewerId
                    , pendingRequest.uniqueId
                    , pendingRequest.persistentId
                    , retryCount
                    , pendingRequest.platformInfoProvider
            );
        }

        @NonNull
        @Override
        public ApiRequestType getType() {
            switch (type) {
                case LAUNCH_FROM_NOTIFICATION:
                    return ApiRequestType.LAUNCH_FROM_NOTIFICATION;
                case REGISTER_TOKEN:
                    return ApiRequestType.REGISTER_TOKEN;
                case IS_ENABLE_PUSH:
                    return ApiRequestType.SEND_ENABLE_PUSH;
                default:
                    // Reachable only if a kind is added to EventType without a matching case here.
                    throw new IllegalStateException("Invalid Event Type: "+type);

            } }

        @NonNull
        @Override
        public Uri getUri() {
            // Builds the URI from the configured server URL, the v1/MeasurementEvent path and an
            // EVENT_ID parameter; REGISTER_TOKEN, for example, passes 10002.
            Map<String, String> params = new HashMap<>();
            params.put("EVENT_ID", String.valueOf(type.id));
            return ApiRequestHelper.getUri(pendingRequest.config.getServerUrl()
                    , URI_RELATIVE_PATH, params);
        }

        @Override
        public boolean shouldSkip(@NonNull ApiContext apiContext) {
            // Both context hooks delegate to the strategy chosen by the factory, so this class
            // holds no per-kind logic of its own.
            return pendingRequest.contextDelegate.shouldSkip(apiContext);
        }

        @NonNull
        @Override
        public ApiContext updateContext(@NonNull ApiContext.Editor editor) {
            return pendingRequest.contextDelegate.updateContext(editor);
        }
    }

}
