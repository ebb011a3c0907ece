/*
 * Receives Firebase Cloud Messaging data messages and rebuilds the string-valued "message", "v2"
 * and "extra" entries into one JSONObject, which it wraps in a PushRemoteDataModel. If a
 * PushCallback is registered, it is told about each parsed message on the main thread, whether the
 * app is in the foreground or the background. A notification is posted through PushRemoteNotifier,
 * with a launch intent for AppLauncherActivity, only when the app is in the background and the
 * message text is non-empty. New FCM tokens are passed to PushInternal for registration.
 */
package jp.zenvanex.omotenashi.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.zenvanex.omotenashi.core.OmoteLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service to receive push notification.
 */
public class PushRemoteListenerService extends FirebaseMessagingService {

    /**
     * Names FCM's RemoteMessage priorities; the mapping is used only for logging.
     */
    private String getPriorityString(final int priority) {
        // Any value other than the two FCM constants logs as PRIORITY_UNKNOWN.
        switch (priority) {

            case RemoteMessage.PRIORITY_HIGH:
                return "PRIORITY_HIGH";

            case RemoteMessage.PRIORITY_NORMAL:
                return "PRIORITY_NORMAL";

            default:
                return "PRIORITY_UNKNOWN";
        }
    }

    @Override
    public void onMessageReceived(@NonNull final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // parsing
        final Map<String, String> data = remoteMessage.getData();
        final int originalPriority             = remoteMessage.getOriginalPriority();
        final int priority                     = remoteMessage.getPriority();
        final ConfigModel configModel          = new ConfigModel(getApplicationContext());
        OmoteLog.v("Remote Notification Received: %s", data.toString());
        OmoteLog.v("OrigianlPriority: %s  Priority: %s", getPriorityString(originalPriority) // FCMが実際に発送した通知のpriority。
                , getPriorityString(priority)); // クライアント側で処理した時のpriority。

        try {
            // 必須のjsonObjectは'message'のみ。
            final String jsonStringMessage         = data.get("message");
            final String jsonStringV2              = data.get("v2");
            final String jsonStringExtra           = data.get("extra");

            // Only "message" is required; a missing "v2" or "extra" is simply left out of the
            // rebuilt JSON.
            if (jsonStringMessage == null) {
                OmoteLog.e("Remote Notification contains no data.");

                return;
            }

            final JSONObject jsonObject = new JSONObject();

            // Each data value is a JSON string that must parse as an object. A malformed one
            // throws JSONException and drops the whole message.
            final JSONObject remoteJsonObj = new JSONObject(jsonStringMessage);
            jsonObject.put("message", remoteJsonObj);

            if (jsonStringV2 != null) {
                final JSONObject jsonObjectV2 = new JSONObject(jsonStringV2);
                jsonObject.put("v2", jsonObjectV2);
            }

            if (jsonStringExtra != null) {
                final JSONObject jsonObjectExtra = new JSONObject(jsonStringExtra);
                jsonObject.put("extra", jsonObjectExtra);
            }

            final PushRemoteDataModel remoteDataModel = new PushRemoteDataModel(jsonObject);

            // Obtain the app state
            final boolean appForeground    = AppForegroundDetector.isAppForeground(getApplicationContext());
            // Remote Notification 受信時のcallbackを呼び出す。
            final PushCallback callback = PushInternal.getInstance().getCallback();

            if (callback != null) {
                // The callback is queued on the main looper, so it may run after this method has
                // already posted the notification.
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                // appForeground is captured before posting, so the callback sees the state at
                // receipt, not at run time.
                mainHandler.post(() -> {
                    // アプリがfroegroundかbackgroundかに応じて実行するcallbackを分ける
                    if (appForeground) {
                        callback.onRemoteNotificationReceivedInForeground(remoteDataModel);
                    } else {
                        callback.onRemoteNotificationReceivedInBackground(remoteDataModel);
                    }
                });
            } else {
                OmoteLog.v("PushInternal is not initialized.");
            }

            // The callback is already queued, so silent messages still reach it. getString throws
            // if the inner "message" key is absent, which ends the method in the catch block; an
            // empty value marks a silent push with no notification.
            if (TextUtils.isEmpty(remoteJsonObj.getString("message"))) {
                OmoteLog.v("type of this Remote Notification is silent.");

                return;
            }

            /** アプリがforegroundかbackgroundかに応じて、表示されるnotificationを変える。 */
            if (!appForeground) {
                // アプリがbackgroundの時
                final Context applicationContext = this.getApplicationContext();

                /** アプリ起動用Intentを生成 */
                final Intent launchIntent = new Intent();
                launchIntent.setClassName(applicationContext.getPackageName(), AppLauncherActivity.class.getCanonicalName());
                // Remote launches carry this fixed action rather than a per-notification one.
                launchIntent.setAction(NotificationAction.LAUNCH_FROM_REMOTE_NOTIFICATION);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.putExtras(AppLaunchIntentFactory.createBundleExtra(remoteDataModel));

                /** RemoteNotification を表示 */
                final PushRemoteNotifier remoteNotifier = new PushRemoteNotifier(applicationContext, remoteDataModel, launchIntent);
                remoteNotifier.show(configModel);
            } // else : アプリがforegroundの時は通知を表示しない

        } catch (final JSONException e) {
            OmoteLog.printStackTrace(e);
        }
    }

    @Override
    public void onNewToken(@NonNull final String token) {
        super.onNewToken(token);

        if (TextUtils.isEmpty(token)) {
            OmoteLog.i("onNewToken received null string");
        } else {
            OmoteLog.i("onNewToken received token : %s", token);
        }

        // The token is forwarded even when it is empty.
        PushInternal.getInstance().registerTokenToOmotenashi(token);

    }
}
