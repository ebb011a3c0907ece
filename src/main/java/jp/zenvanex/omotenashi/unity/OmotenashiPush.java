/*
 * Connects the Unity game to the push and local notification features in both directions. Calls
 * from Unity are mostly forwarded to static Push methods on the activity's UI thread, and null
 * arguments are either ignored or logged. This object is handed to Push.initialize as the
 * PushCallback. It turns launch, foreground-receipt and setting-change events into flat string
 * maps, serialises them with createJson, and sends the JSON to the OmotePlugin game object through
 * UnitySendMessage, with each event under its own method name. OmotenashiBase must already hold a
 * core before either initialize method runs.
 */
package jp.zenvanex.omotenashi.unity;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.FirebaseOptions;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.zenvanex.omotenashi.core.OmoteLog;
import jp.zenvanex.omotenashi.core.Omotenashi;
import jp.zenvanex.omotenashi.push.LocalNotificationPriority;
import jp.zenvanex.omotenashi.push.Push;
import jp.zenvanex.omotenashi.push.PushCallback;
import jp.zenvanex.omotenashi.push.PushLocalDataModel;
import jp.zenvanex.omotenashi.push.PushRemoteDataModel;

import org.json.JSONException;
import org.json.JSONObject;

public class OmotenashiPush implements PushCallback {
    /**
     * Passed to requestPermissions so the activity's permission result can be matched to this
     * request.
     */
    public static final int PERMISSIONS_REQUEST_CODE_POST_NOTIFICATION = 101;

    // Unity game object that receives the callbacks
    private static final String SEND_GAME_OBJECT = "OmotePlugin";
    // Callbacks method name
    private static final String CALLBACK_METHOD_TOKEN_RECEIVED = "CallbackOnTokenReceived";
    private static final String CALLBACK_METHOD_LAUNCH_PUSH = "CallbackOnLaunchFromPushNotification";
    private static final String CALLBACK_METHOD_LAUNCH_LOCAL = "CallbackOnLaunchFromLocalNotification";
    private static final String CALLBACK_METHOD_RECEIVED_LOCAL_RECEIVED_FOREGROUND = "CallbackOnReceivedLocalNotificationInForeground";
    private static final String CALLBACK_METHOD_RECEIVED_PUSH_RECEIVED_FOREGROUND = "CallbackOnReceivedPushNotificationInForeground";
    private static final String CALLBACK_METHOD_NOTIFICATION_ENABLE_CHANGED = "CallbackOnNotificationEnableChanged";
    private static final String CALLBACK_METHOD_NOTIFICATION_COUNTRY_CHANGED = "CallbackOnNotificationCountryChanged";
    // Callbacks data key
    private static final String MAPDATA_ID = "id";
    private static final String MAPDATA_LABEL = "label";
    private static final String MAPDATA_SCHEDULE_ID = "scheduleId";
    private static final String MAPDATA_SCHEDULED = "scheduled";
    private static final String MAPDATA_TITLE = "title";
    private static final String MAPDATA_MESSAGE = "message";
    private static final String MAPDATA_IMAGE = "image";
    private static final String MAPDATA_EXTRA = "extra";

    @NonNull
    private final OmotenashiBase base;

    public OmotenashiPush(@NonNull OmotenashiBase base) {
        this.base = base;
    }

    @NonNull
    private String createJson(@NonNull Map<String, String> tmpMap) {
        JSONObject json = new JSONObject();

        final Iterator<Map.Entry<String, String>> it = tmpMap.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<String, String> entry = it.next();
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException err) {
                OmoteLog.e("Cannot append JSON element: %s = %s", entry.getKey(), entry.getValue());
            }
        }

        return json.toString();
    }

    public static boolean isNotificationAuthorized() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        return Push.isNotificationAuthorized(context);
    }

    public static boolean isNotificationPermissionRequiredForBuild() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        return Push.isNotificationPermissionRequiredForBuild(context);
    }

    public static void requestPermission() {
        // Nothing is returned here; the user's answer arrives in the activity's permission
        // callback under request code 101.
        String[] permissions = {
                android.Manifest.permission.POST_NOTIFICATIONS
        };
        UnityPlayer.currentActivity.requestPermissions(permissions, PERMISSIONS_REQUEST_CODE_POST_NOTIFICATION);
    }

    public boolean canScheduleExactAlarms() {
        return Push.canScheduleExactAlarms(UnityPlayer.currentActivity.getApplicationContext());
    }

    public void cancelAllLocalNotification() {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(() -> Push.cancelAllLocalNotification(activity.getApplicationContext()));
    }

    public void cancelLocalNotification(@Nullable final String label) {
        // A null label is logged and nothing is cancelled. The check runs on the calling thread
        // before anything is posted.
        if (label == null) {
            OmoteLog.e("ローカル通知キャンセルのラベルが不正であるためキャンセルしません");
            return;
        }

        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(() -> Push.cancelLocalNotification(activity.getApplicationContext(), label));
    }

    /**
     * This re-runs Push.processIntent, the same step each initialize method performs once after
     * Push.initialize.
     */
    public void focus() {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(() -> Push.processIntent(activity.getApplicationContext()));
    }

    /**
     * The four strings are the Firebase project settings, built into FirebaseOptions inside the
     * UI-thread runnable.
     */
    public void initialize(@NonNull final String apiKey,
                           @NonNull final String projectId,
                           @NonNull final String applicationId,
                           @NonNull final String gcmSenderId) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(() -> {
            final Omotenashi core = base.getCore();
            if (core == null) {

                // This is thrown on the UI thread, not back to the Unity caller, because the check
                // runs inside the posted runnable.
                throw new IllegalStateException("OmotenashiBase should be initialized before OmotenashiPush.");
            }

            FirebaseOptions options = new FirebaseOptions.Builder()
                    .setApiKey(apiKey)
                    .setProjectId(projectId)
                    .setApplicationId(applicationId)
                    .setGcmSenderId(gcmSenderId)
                    .build();
            Push.initialize(activity.getApplicationContext(), options, OmotenashiPush.this, core);
            // This is called only after Push.initialize has received this object as callback and
            // the core.
            Push.processIntent(activity.getApplicationContext());
        });
    }

    public void initializeByDefaultFirebase() {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(() -> {
            final Omotenashi core = base.getCore();
            if (core == null) {

                throw new IllegalStateException("OmotenashiBase should be initialized before OmotenashiPush.");
            }

            // Null options are passed in place of the explicit FirebaseOptions that initialize
            // builds.
            Push.initialize(activity.getApplicationContext(), null, OmotenashiPush.this, core);
            Push.processIntent(activity.getApplicationContext());
        });
    }

    public boolean isNotificationsEnabled() {
        return Push.isRemoteNotificationEnabled(UnityPlayer.currentActivity.getApplicationContext());
    }

    @Override
    public void onLaunchFromLocalNotification(@NonNull PushLocalDataModel payload) {
        // Android's DateFormat formats "kk" as the 0–23 hour, so 00:30 stays 00:30. The string
        // carries no time zone.
        final String dateString = DateFormat.format("yyyy-MM-dd'T'kk:mm:ss", payload.getScheduledAt()).toString();

        // label takes the payload's id. title and image appear only in this launch message, not in
        // the foreground one.
        final Map<String, String> tmpMap = new HashMap<>();
        tmpMap.put(MAPDATA_SCHEDULE_ID, payload.getScheduledId());
        tmpMap.put(MAPDATA_LABEL, payload.getId());
        tmpMap.put(MAPDATA_SCHEDULED, dateString);
        tmpMap.put(MAPDATA_TITLE, payload.getTitle());
        tmpMap.put(MAPDATA_MESSAGE, payload.getMessage());
        tmpMap.put(MAPDATA_IMAGE, payload.getImagePath());
        tmpMap.put(MAPDATA_EXTRA, payload.getExtraString());

        UnityPlayer.UnitySendMessage(SEND_GAME_OBJECT, CALLBACK_METHOD_LAUNCH_LOCAL, createJson(tmpMap));
    }

    @Override
    public void onLaunchFromRemotePushNotification(@NonNull PushRemoteDataModel payload, @NonNull JSONObject data) {
        // id, message and, when present, the extra object's toString text are sent; the extra key
        // is left out when there is no extra.
        final Map<String, String> tmpMap = new HashMap<>();
        tmpMap.put(MAPDATA_ID, payload.getNotificationId());
        tmpMap.put(MAPDATA_MESSAGE, payload.getMessage());

        if (payload.getExtra() != null) {
            tmpMap.put(MAPDATA_EXTRA, payload.getExtra().toString());
        }

        UnityPlayer.UnitySendMessage(SEND_GAME_OBJECT, CALLBACK_METHOD_LAUNCH_PUSH, createJson(tmpMap));
    }

    /**
     * Receiving a local notification in the background sends nothing to Unity.
     */
    @Override
    public void onLocalNotificationReceivedInBackground(@NonNull PushLocalDataModel payload) {

    }

    @Override
    public void onLocalNotificationReceivedInForeground(@NonNull PushLocalDataModel payload) {
        final String dateString = DateFormat.format("yyyy-MM-dd'T'kk:mm:ss", payload.getScheduledAt()).toString();

        // The time format matches the launch callback, but this message carries no title or image
        // keys.
        final Map<String, String> tmpMap = new HashMap<>();
        tmpMap.put(MAPDATA_SCHEDULE_ID, payload.getScheduledId());
        tmpMap.put(MAPDATA_LABEL, payload.getId());
        tmpMap.put(MAPDATA_SCHEDULED, dateString);
        tmpMap.put(MAPDATA_MESSAGE, payload.getMessage());
        tmpMap.put(MAPDATA_EXTRA, payload.getExtraString());

        UnityPlayer.UnitySendMessage(SEND_GAME_OBJECT, CALLBACK_METHOD_RECEIVED_LOCAL_RECEIVED_FOREGROUND, createJson(tmpMap));
    }

    @Override
    public void onNotificationCountryChanged(@NonNull Result result) {
        final Map<String, String> tmpMap = new HashMap<>();
        // The result value is sent as a JSON string, not as a number: a value of 1 gives
        // {"result":"1"}.
        tmpMap.put("result", String.valueOf(result.getResultValue()));
        UnityPlayer.UnitySendMessage(SEND_GAME_OBJECT, CALLBACK_METHOD_NOTIFICATION_COUNTRY_CHANGED, createJson(tmpMap));
    }

    @Override
    public void onNotificationEnableChanged(@NonNull Result result) {
        final Map<String, String> tmpMap = new HashMap<>();
        tmpMap.put("result", String.valueOf(result.getResultValue()));
        UnityPlayer.UnitySendMessage(SEND_GAME_OBJECT, CALLBACK_METHOD_NOTIFICATION_ENABLE_CHANGED, createJson(tmpMap));
    }

    @Override
    public void onRegistrationTokenReceived(@NonNull String token) {
        final Activity activity = UnityPlayer.currentActivity;

        // Only this callback switches to the UI thread, and it sends the bare token string instead
        // of JSON.
        activity.runOnUiThread(() -> UnityPlayer.UnitySendMessage(SEND_GAME_OBJECT, CALLBACK_METHOD_TOKEN_RECEIVED, token));
    }

    /**
     * Receiving a remote notification in the background sends nothing to Unity either.
     */
    @Override
    public void onRemoteNotificationReceivedInBackground(@NonNull PushRemoteDataModel payload) {

    }

    @Override
    public void onRemoteNotificationReceivedInForeground(@NonNull PushRemoteDataModel payload) {
        // This builds the same keys as onLaunchFromRemotePushNotification but sends them under the
        // foreground-receipt method name.
        final Map<String, String> tmpMap = new HashMap<>();
        tmpMap.put(MAPDATA_ID, payload.getNotificationId());
        tmpMap.put(MAPDATA_MESSAGE, payload.getMessage());

        if (payload.getExtra() != null) {
            tmpMap.put(MAPDATA_EXTRA, payload.getExtra().toString());
        }

        UnityPlayer.UnitySendMessage(SEND_GAME_OBJECT, CALLBACK_METHOD_RECEIVED_PUSH_RECEIVED_FOREGROUND, createJson(tmpMap));
    }

    public void openExactAlarmSettings() {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(() -> Push.openExactAlarmSettings(activity.getApplicationContext()));
    }

    public void rescheduleLocalNotification() {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(() -> Push.rescheduleLocalNotification(activity.getApplicationContext()));
    }

    public void scheduleLocalNotification(@Nullable final String label,
                                          @Nullable final String title,
                                          long epochSecond,
                                          @Nullable final String message,
                                          int priority,
                                          int columnType,
                                          @Nullable final String imagePath,
                                          @Nullable final String extra) {
        // title, message and extra are required, and a rejected call is only logged. label and
        // imagePath may be null and are passed on as they are.
        if ((title == null) || (message == null) || (extra == null)) {
            OmoteLog.e("ローカル通知登録時の引数が不正であるため登録をキャンセルします");
            return;
        }

        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(() -> {
            Calendar calendar = Calendar.getInstance();
            // Unity passes seconds since the epoch, while Calendar wants milliseconds, so 90
            // becomes 90000. The multiplication is done in long, so realistic values do not
            // overflow.
            calendar.setTimeInMillis(epochSecond * 1000);
            // The int priority is mapped through LocalNotificationPriority.PRIORITY_FROM_VALUE,
            // and columnType is passed through unchanged.
            Push.scheduleLocalNotification(activity.getApplicationContext(),
                    label,
                    title,
                    calendar,
                    message,
                    LocalNotificationPriority.PRIORITY_FROM_VALUE(priority),
                    columnType,
                    imagePath,
                    extra);
        });
    }

    public void setNotificationsEnabled(boolean enabled) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(() -> Push.setNotificationsEnabled(activity.getApplicationContext(), enabled));
    }

    public void startPush(@Nullable final String params) {
        // A null params string is ignored without a log entry, and updateCountry treats a null
        // isoCode the same way.
        if (params == null) {
            return;
        }

        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(() -> Push.startPush(params));
    }

    public void updateCountry(@Nullable final String isoCode) {
        if (isoCode == null) {
            return;
        }

        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(() -> Push.updateCountry(isoCode));
    }
}
