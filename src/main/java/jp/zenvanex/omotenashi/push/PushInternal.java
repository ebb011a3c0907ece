/*
 * Manages push notifications through one process-wide instance: it binds to a Firebase app,
 * fetches the messaging token, and sends token, country and enable state to the Omotenashi backend
 * as calls appended to a PushApiQueue, which initialize drains with the Omotenashi instance.
 * processIntent takes the intent popped from AppLauncherActivity's holder and uses its "action"
 * extra to pick remote or local handling. It parses the JSON payload, reports it to PushCallback
 * on the main looper and removes the tapped notification. Local notifications are stored in
 * NotificationPool and scheduled as AlarmManager broadcasts to PushLocalNotificationReceiver.
 * Cancel, complete and reschedule rebuild the same PendingIntent from the request code and the
 * action string.
 */
package jp.zenvanex.omotenashi.push;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.UiThread;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Calendar;
import java.util.Iterator;

import jp.zenvanex.omotenashi.core.EventApiListener;
import jp.zenvanex.omotenashi.core.OmoteLog;
import jp.zenvanex.omotenashi.core.Omotenashi;

import org.json.JSONException;
import org.json.JSONObject;

class PushInternal {
    /**
     * Name given to the Firebase app that is built from caller-supplied options;
     * getInitializedStatus compares the bound app's name against it to tell USER_INIT from
     * AUTO_INIT.
     */
    private static final String FIREBASE_INSTANCE_NAME = "omo-fcm";
    /**
     * Every local notification's alarm uses this request code, so scheduling, cancelling and
     * completing find the same PendingIntent by its action.
     */
    private static final int LOCAL_NOTIFICATION_REQUEST_CODE = 1;
    /**
     * Boolean manifest meta-data key read by doRescheduleOnExactAlarmPermissionStateChanged. When
     * it is true, the reset receiver also listens for exact-alarm permission changes, and
     * processIntent may reschedule stored local notifications.
     */
    private static final String KEY_RESCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED = "OMOTENASHI_RESCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED";

    /**
     * Set by initialize. While it is null, processIntent returns at once and every callback post
     * is skipped.
     */
    @Nullable
    private PushCallback _callback;
    /**
     * Last token accepted by sendUidAndTokenWithListener. isNewToken compares against it, so the
     * first token seen (while this is still null) counts as new.
     */
    @Nullable
    private String _token;
    /**
     * Last country accepted by sendUidAndTokenWithListener. registerTokenToOmotenashi sends
     * nothing while it is null or empty, so a country has to reach sendUidAndToken or
     * updateCountry first.
     */
    @Nullable
    private String _country;

    /**
     * Backend calls are appended here as lambdas that take an Omotenashi instance; initialize runs
     * them through dequeAll.
     */
    @NonNull
    private final PushApiQueue pushApiQueue = new PushApiQueue();

    /**
     * Null until initialize obtains an app. initialize only tries again while it is null, so the
     * first app obtained stays bound for the life of the process.
     */
    @Nullable
    private FirebaseApp firebaseApp;

    /**
     * Non-null once registerOriginalBroadcastReceiver has registered it; that method uses it as
     * the guard against registering a second receiver.
     */
    @Nullable
    private NotificationResetReceiver resetReceiver;

    private PushInternal() {
    }

    /**
     * The holder class is initialized by the JVM on the first getInstance call, which creates the
     * single instance lazily and only once, even across threads.
     */
    private static class PushHolder {
        private static final PushInternal instance = new PushInternal();
    }

    @NonNull
    public static PushInternal getInstance() {
        return PushHolder.instance;
    }

    @Nullable
    public static NotificationManager getManager(@NonNull Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Any failure to read the target SDK, including a missing package, surfaces as
     * IllegalStateException. Every caller in this class catches it and falls back: to skipping the
     * channel, to false, or to not scheduling.
     */
    static int getTargetSdkVersion(@NonNull Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo applicationInfo = manager.getApplicationInfo(context.getPackageName(), 0);

            if (applicationInfo == null) {
                throw new IllegalStateException("can not get PackageManager");
            }

            return applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            OmoteLog.printStackTrace(e);
            throw new IllegalStateException("there is no Package");
        } catch (Exception e) {
            OmoteLog.printStackTrace(e);
            throw new IllegalStateException("there is no PackageManager");
        }
    }

    /**
     * get flags for {@link PendingIntent}.
     * {@link PendingIntent#FLAG_IMMUTABLE} is added with {@link android.os.Build.VERSION_CODES#S}.
     */
    private static int getIntentFlags(int defaultFlags) {
        int result = defaultFlags;

        // For example, FLAG_NO_CREATE on an API 31 device becomes FLAG_NO_CREATE | FLAG_IMMUTABLE;
        // on older devices the flags pass through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            result |= PendingIntent.FLAG_IMMUTABLE;
        }

        return result;
    }

    @Nullable
    public PushCallback getCallback() {
        return _callback;
    }

    @NonNull
    public InitializedStatus getInitializedStatus() {
        // Mapping: no app gives NOT_INITIALIZED, the named app built from options gives USER_INIT,
        // and any other app (the default one) gives AUTO_INIT.
        if (firebaseApp == null) {
            return InitializedStatus.NOT_INITIALIZED;
        } else if (FIREBASE_INSTANCE_NAME.equals(firebaseApp.getName())) {
            return InitializedStatus.USER_INIT;
        } else {
            return InitializedStatus.AUTO_INIT;
        }
    }

    public void initialize(@NonNull Context context,
                           @Nullable FirebaseOptions firebaseOptions,
                           @NonNull PushCallback callback,
                           @NonNull Omotenashi omotenashi) {

        // The callback is replaced on every call, even when Firebase is already bound.
        _callback = callback;

        if (firebaseApp == null) {
            try {
                // With options, a separately named app is created. Without options, the default
                // app is used; FirebaseApp.getInstance throws IllegalStateException if that app
                // was never set up. The exception is logged here and firebaseApp stays null.
                firebaseApp = firebaseOptions != null ?
                        FirebaseApp.initializeApp(context, firebaseOptions, FIREBASE_INSTANCE_NAME) :
                        FirebaseApp.getInstance();
            } catch (IllegalStateException ex) {
                @Nullable
                String exceptionMessage = ex.getMessage();
                OmoteLog.e("Firebase initialize error: %s", exceptionMessage != null ? exceptionMessage : "no message");
            }
        }

        // The channel update, the receiver registration and the queue drain run even when Firebase
        // could not be bound.
        updateNotificationChannel(context);
        registerOriginalBroadcastReceiver(context);
        pushApiQueue.dequeAll(omotenashi);
    }

    public boolean isInitialized() {
        return firebaseApp != null;
    }

    public boolean isNewToken(@NonNull String token) {
        // TextUtils.equals is null-safe. With _token null and token "abc" this returns true; with
        // both "abc" it returns false.
        return !TextUtils.equals(_token, token);
    }

    public boolean isRemoteNotificationEnabled(@NonNull Context context) {
        return PushPreference.isNotificationsEnabled(context);
    }

    @UiThread
    void processIntent(@NonNull Context context) {
        if (_callback == null) {
            OmoteLog.w("PushInternal is not initialized.");
            return;
        }

        // Both conditions are required: the manifest meta-data opt-in and PushPreference's record
        // that a reschedule is pending.
        if (doRescheduleOnExactAlarmPermissionStateChanged(context) && PushPreference.isNeedToReScheduleLocalNotification(context)) {
            rescheduleLocalNotification(context);
        }

        // Obtains Latest Started Activity Intent if launched from remote/local notification.
        Intent activityIntent = AppLauncherActivity.IntentHolder.getInstance().popIntent();

        if (activityIntent == null) {
            OmoteLog.v("Application is not launched by notification.");
            return;
        }

        // The "action" extra alone decides the type. An intent whose action maps to neither Remote
        // nor Local only logs an error.
        String action = activityIntent.getStringExtra("action");
        NotificationType.Type notificationType = NotificationType.getNotificationTypeFromAction(action);

        // handle remote notification
        if (notificationType == NotificationType.Type.Remote) {
            OmoteLog.v("Application is launched by remote notification: %s", activityIntent.toString());
            try {
                // A remote launch without an "extra" payload is ignored: no callback, no removal
                // and no backend event.
                if (activityIntent.hasExtra("extra")) {
                    String extra = activityIntent.getStringExtra("extra");
                    JSONObject json = new JSONObject(extra);
                    final PushRemoteDataModel model = new PushRemoteDataModel(json);

                    // Calls PushCallback
                    new Handler(Looper.getMainLooper()).post(() -> _callback.onLaunchFromRemotePushNotification(model, json));

                    // delete the clicked notification from panel
                    try {
                        // The model's notification id is a string and has to parse as an int to
                        // cancel the panel entry. A non-numeric id is only logged, and the launch
                        // is still reported and sent.
                        removeNotification(context, Integer.parseInt(model.getNotificationId()));
                    } catch (NumberFormatException e) {
                        OmoteLog.e("Notification ID (%s) should be an integer.", model.getNotificationId());
                    }

                    // Sends api
                    pushApiQueue.append(omotenashi ->
                            omotenashi.sendLaunchFromNotification(model.getMessageId(), model.getMessage(), model.getExtra())
                    );
                }
            } catch (JSONException e) {
                OmoteLog.printStackTrace(e);
            }
        } else if (notificationType == NotificationType.Type.Local) {
            // handle local notification
            OmoteLog.v("Application is launched by local notification: %s", activityIntent.toString());
            try {
                // The local payload travels under the "envelop" extra. Unlike the remote branch,
                // no backend event is queued for a local launch.
                String localString = activityIntent.getStringExtra("envelop");
                JSONObject jsonObject = new JSONObject(localString);
                final PushLocalDataModel pushLocalDataModel = new PushLocalDataModel(jsonObject);
                new Handler(Looper.getMainLooper()).post(() -> _callback.onLaunchFromLocalNotification(pushLocalDataModel));
                try {
                    // delete the clicked notification from panel
                    removeNotification(context, Integer.parseInt(pushLocalDataModel.getNotificationId()));
                } catch (NumberFormatException e) {
                    OmoteLog.e("Notification ID (%s) should be an integer.", pushLocalDataModel.getNotificationId());
                }
            } catch (JSONException e) {
                OmoteLog.printStackTrace(e);
            }
        } else {
            OmoteLog.e("PushInternal Invalid NotificationType");
        }
    }

    /**
     * A changed token is reported to the callback before the country check, so the app hears about
     * it even when nothing is sent to the backend.
     */
    void registerTokenToOmotenashi(@NonNull String token) {
        if (isNewToken(token)) {
            if (_callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> _callback.onRegistrationTokenReceived(token));
            }
        }

        // No country has been stored yet, so the token is not sent and is not stored in _token
        // either.
        if (TextUtils.isEmpty(_country)) {
            OmoteLog.e("国を登録する前にトークンを登録しようとしています。キャンセルしました。");
            return;
        }

        sendUidAndToken(token, _country);
    }

    public void sendIsEnablePush(boolean isEnable) {
        // The enable flag is sent through the queue, and its success is reported to
        // onNotificationEnableChanged on the main looper.
        pushApiQueue.append(omotenashi ->
                omotenashi.sendIsEnablePush(isEnable, success -> {
                    if (_callback != null) {
                        new Handler(Looper.getMainLooper()).post(() ->
                                _callback.onNotificationEnableChanged(PushCallback.Result.getResult(success)
                                ));
                    }
                })
        );
    }

    public void sendUidAndToken(@NonNull String token, @NonNull String country) {
        sendUidAndTokenWithListener(token, country, null);
    }

    private void sendUidAndTokenWithListener(@NonNull String token, @NonNull String country, @Nullable EventApiListener listener) {
        // An empty token or country is rejected before any state changes. For example, a token
        // "abc" with country "" logs a warning and leaves _token and _country as they were.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(country)) {
            OmoteLog.w("Invalid parameter: token = %s, country = %s (empty string)", token, country);
            return;
        }
        // Token and country are stored before the queued call runs, so isNewToken and
        // registerTokenToOmotenashi see them at once.
        _token = token;
        _country = country;
        // When the queue runs this entry, the backend call itself is posted to the main looper.
        pushApiQueue.append(omotenashi -> new Handler(Looper.getMainLooper()).post(() -> omotenashi.sendUidAndToken(token, country, listener)));
    }

    public void setNotificationsEnabled(@NonNull Context context, boolean isEnable) {
        // The preference is stored locally first, and then the change is queued for the backend.
        PushPreference.setNotificationsEnabled(context, isEnable);
        sendIsEnablePush(isEnable);
    }

    @MainThread
    void startPush(@NonNull String country) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // 1秒遅延してから国を更新する
            updateCountry(country);
        }, 1000);
    }

    /**
     * Flow: on the main looper, get FirebaseMessaging from the bound app, request the token, then
     * in onTokenReceived report a new token and send it with the new country. The listener
     * forwards the send result to onNotificationCountryChanged.
     */
    void updateCountry(@NonNull String newCountry) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (firebaseApp == null) {
                OmoteLog.e("Firebase is not initialized.");
            } else {
                // The component is looked up on the bound app, which may be the named app rather
                // than the default one.
                FirebaseMessaging firebaseMessaging = firebaseApp.get(FirebaseMessaging.class);

                if (firebaseMessaging == null) {
                    OmoteLog.e("FirebaseMessaging is not initialized.");
                } else {
                    firebaseMessaging.getToken().addOnCompleteListener(new OnCompleteInstallListener() {
                        @Override
                        protected void onTokenReceived(@NonNull String receivedToken) {
                            if (isNewToken(receivedToken) && _callback != null) {
                                new Handler(Looper.getMainLooper()).post(() -> _callback.onRegistrationTokenReceived(receivedToken));
                            }

                            sendUidAndTokenWithListener(receivedToken, newCountry, success -> {
                                if (_callback != null) {
                                    new Handler(Looper.getMainLooper()).post(() ->
                                            _callback.onNotificationCountryChanged(PushCallback.Result.getResult(success))
                                    );
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Adapts the Firebase token task. On success, a non-null, non-empty token is passed to
     * onTokenReceived on the main looper, and a null or empty result is dropped without a log. On
     * failure, only a log is written and the subclass is not called.
     */
    abstract static class OnCompleteInstallListener implements OnCompleteListener<String> {
        @Override
        public void onComplete(@NonNull Task<String> task) {
            if (task.isSuccessful()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    String result = task.getResult();
                    if (result != null && !result.isEmpty()) {
                        onTokenReceived(result);
                    }
                });
            } else {
                // handles get token error
                Exception exception = task.getException();
                if (exception == null) {
                    OmoteLog.e("FCM token is not registered.");
                } else {
                    String message = exception.getMessage();
                    OmoteLog.e("FCM token is not registered. (%s)", message == null ? "no message" : message);
                }
            }
        }

        protected abstract void onTokenReceived(@NonNull String token);
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void registerOriginalBroadcastReceiver(@NonNull Context context) {
        // initialize may run more than once; the receiver is registered on the first run only.
        if (resetReceiver != null) {
            return;
        }
        resetReceiver = new NotificationResetReceiver();
        IntentFilter intentFilter = new IntentFilter();

        // The exact-alarm permission action is only listened for on API 31+ and only when the
        // manifest meta-data opt-in is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && doRescheduleOnExactAlarmPermissionStateChanged(context)) {
            intentFilter.addAction(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED);
        }

        // register resetNotification action
        intentFilter.addAction(NotificationResetReceiver.REREGISTER_NOTIFICATION_INTENT);

        // On API 33+ registerReceiver needs an explicit exported flag. RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(resetReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(resetReceiver, intentFilter);
        }
    }

    /**
     * create Notification Channel
     *
     * @param context Context
     * @param name    channel name
     */
    private static void createNotificationChannel(@NonNull Context context, @NonNull String name) {
        // Channels exist only on Android O+, and they are skipped when the app targets below O or
        // when the target SDK can't be read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        try {
            int targetSdkVersion = getTargetSdkVersion(context);
            if (targetSdkVersion < Build.VERSION_CODES.O) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        //チャンネルIDをdefault、チャンネル名をnameに設定
        @SuppressLint("WrongConstant") NotificationChannel channel = new NotificationChannel(NotifierUtility.PRIMARY_CHANNEL, name, NotificationManager.IMPORTANCE_DEFAULT);
        // Calling createNotificationChannel again with the same channel id updates the channel's
        // name, which is how updateNotificationChannel applies a changed config name.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationManager manager = getManager(context);

        if (manager == null) {
            OmoteLog.e("notificationManager is null");
        } else {
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Get channel name from config and update a channel
     *
     * @param context Context
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createNotificationChannel(@NonNull Context context) {
        // The channel name comes from ConfigModel, so updating the channel picks up the configured
        // name each time.
        ConfigModel configModel = new ConfigModel(context);
        String channelName = configModel.getNotificationChannelName();
        createNotificationChannel(context, channelName);
    }

    /**
     * Update a Notification Channel
     *
     * @param context Context
     */
    public static void updateNotificationChannel(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // update a notification channel
            createNotificationChannel(context);
        }
    }

    private void removeNotification(@NonNull Context context,
                                    int id) {
        // The id is the int parsed from the model's notification id in processIntent.
        NotificationManager manager = getManager(context);
        assert manager != null;
        manager.cancel(id);
    }

    // Cancels the schedule and removes the notification database record.
    // If the schedule was not found, it returns false.
    public static boolean cancelLocalNotification(@NonNull Context context,
                                                  @NonNull String id) {
        // The alarm to cancel is found by rebuilding the intent with the same receiver class and
        // the same action derived from the id.
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        String action = NotificationAction.getLocalNotificationActionWithLabel(id);
        Intent intent = new Intent(context, PushLocalNotificationReceiver.class);

        intent.setAction(action);

        // remove record
        NotificationPool pool = new NotificationPool(context);
        // The record is removed before the alarm lookup, so it is gone even when this method
        // returns false.
        pool.removeNotificationFromDB(id);

        // if not match the previously made pendingIntent
        // null will be returned when FLAG_NO_CREATE is specified.

        // The request code and the action string must match the call in scheduleLocalNotification,
        // because a PendingIntent is looked up by request code and intent action and not by
        // extras. With FLAG_NO_CREATE this only finds an alarm that is still pending, and null
        // means nothing is scheduled for this id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                LOCAL_NOTIFICATION_REQUEST_CODE,
                intent,
                getIntentFlags(PendingIntent.FLAG_NO_CREATE)
        );

        if (pendingIntent != null) {
            // Both the PendingIntent and the alarm registered with it are cancelled, so the
            // broadcast will not fire and the same lookup later returns null.
            pendingIntent.cancel();
            alarmManager.cancel(pendingIntent);
            return true;
        }
        return false;
    }

    /**
     * Takes the action string and not the id. It cancels the PendingIntent if one is still
     * present, then removes the record whose id is recovered from the action.
     */
    public static void completeLocalNotification(@NonNull Context context,
                                                 @NonNull String action) {
        Intent intent = new Intent(context, PushLocalNotificationReceiver.class);
        intent.setAction(action);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                LOCAL_NOTIFICATION_REQUEST_CODE,
                intent,
                getIntentFlags(PendingIntent.FLAG_NO_CREATE)
        );

        if (pendingIntent != null) {
            pendingIntent.cancel();
        }

        NotificationPool pool = new NotificationPool(context);
        String id = NotificationAction.getLocalNotificationLabelFromAction(action);

        // removed record
        pool.removeNotificationFromDB(id);
    }

    /**
     * Order of checks: a target below S returns true; an unreadable target returns false; a device
     * below S returns true; otherwise AlarmManager decides. For example, a target of 34 on an API
     * 30 device returns true.
     */
    public static boolean canScheduleExactAlarms(@NonNull Context context) {
       try {
           final int targetSdkVersion = getTargetSdkVersion(context);

           if (targetSdkVersion < Build.VERSION_CODES.S) {
               return true;
           }
       } catch(Exception e) {
           return false;
       }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }

        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);

        return alarmManager.canScheduleExactAlarms();
    }


    @SuppressLint("MissingPermission")
    private static void scheduleLocalNotification(@NonNull Context context, @NonNull PushLocalDataModel model) {
        String localNotificationId = model.getId();

        LocalNotificationPriority priority = model.getLocalNotificationPriority();

        String action = NotificationAction.getLocalNotificationActionWithLabel(localNotificationId);

        Intent intent = new Intent(context, PushLocalNotificationReceiver.class);
        // The data model's JSON travels as a string extra, which PushLocalNotificationReceiver reads
        // back under the same key.
        String jsonData = model.getJsonData().toString();

        // We add data as Intent's extra data.
        intent.setAction(action);
        intent.putExtra(PushLocalDataModel.LOCAL_DATA_KEY, jsonData);

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for the same action, so a
        // rescheduled record carries its new JSON extra.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                LOCAL_NOTIFICATION_REQUEST_CODE,
                intent,
                getIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT)
        );

        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);

        int targetSdkVersion;

        // If the target SDK can't be read, the method returns without setting an alarm, although
        // the PendingIntent was already created.
        try {
            targetSdkVersion = getTargetSdkVersion(context);
        } catch(Exception e) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // PushPreference.setLastCanExactAlarm is called on API 31+ devices before scheduling.
            // removePassedAndSameNotification deletes that preference once rescheduling ends.
            PushPreference.setLastCanExactAlarm(context);
        }

        // The permission check applies only when both the device and the target are S or higher;
        // every other combination uses exact alarms directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && targetSdkVersion >= Build.VERSION_CODES.S) {
            if (canScheduleExactAlarms(context)) {
                if (priority.equals(LocalNotificationPriority.PRIORITY_HIGH)) {
                    // PRIORITY_HIGH uses the AllowWhileIdle variants so the alarm can fire while
                    // the device is idle; other priorities use the plain calls.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, model.getTimeInMillis(), pendingIntent);
                } else {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, model.getTimeInMillis(), pendingIntent);
                }
            } else {
                OmoteLog.i("Local Notification don't have SCHEDULE_EXACT_ALARM permission");

                // fallback
                if (priority.equals(LocalNotificationPriority.PRIORITY_HIGH)) {
                    // Without the permission, the inexact set calls are used, so the system may
                    // deliver the alarm later than the requested time.
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, model.getTimeInMillis(), pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, model.getTimeInMillis(), pendingIntent);
                }
            }
        } else {
            if (priority.equals(LocalNotificationPriority.PRIORITY_HIGH)) {
                OmoteLog.i("Local Notification HIGH");
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, model.getTimeInMillis(), pendingIntent);
            } else {
                OmoteLog.i("Local Notification NORMAL");
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, model.getTimeInMillis(), pendingIntent);
            }
        }
    }

    /**
     * Reads the opt-in from the application's manifest meta-data. A missing key yields false
     * through Bundle.getBoolean, and a missing metaData bundle throws inside the try, is logged,
     * and also yields false.
     */
    public static boolean doRescheduleOnExactAlarmPermissionStateChanged(@NonNull Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA
            );
            return appInfo.metaData.getBoolean(KEY_RESCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED);
        } catch (PackageManager.NameNotFoundException e) {
            OmoteLog.printStackTrace(e);
        } catch (Exception e) {
            OmoteLog.printStackTrace(e);
        }
        return false;
    }

    public static void scheduleLocalNotification(@NonNull Context context, @Nullable String type, @NonNull String title, @NonNull Calendar calendar, @NonNull String message, @NonNull LocalNotificationPriority priority, int visibility, @Nullable String tag, @NonNull String data) {
        NotificationPool pool = new NotificationPool(context);

        // The pool stores the record and returns its model. A null result means the parameters
        // were rejected, so no alarm is set.
        PushLocalDataModel scheduledModel = pool.add(title, message, calendar, type, priority, visibility, tag, data);

        if (scheduledModel == null) {
            OmoteLog.e("Invalid Parameter");
            return;
        }

        scheduleLocalNotification(context, scheduledModel);
    }

    public static void cancelAllLocalNotification(@NonNull Context context) {
        NotificationPool pool = new NotificationPool(context);

        Iterator<PushLocalDataModel> iterator = pool.getNotificationObjectListIterator();

        while (iterator.hasNext()) {
            PushLocalDataModel model = iterator.next();

            // A null model is treated as a broken cursor: the database is recreated and the method
            // returns before removeAllNotification.
            if (model == null) {
                OmoteLog.e("cursor may be broken.");
                pool.recreateDB();
                return;
            }

            // Each stored record's alarm is cancelled by id. cancelLocalNotification also removes
            // that record, and removeAllNotification then clears whatever is left.
            cancelLocalNotification(context, model.getId());
        }

        // removed all record
        pool.removeAllNotification();
    }

    /**
     * A null target is passed through to the pool unchanged; rescheduleLocalNotification calls it
     * that way after re-issuing all alarms.
     */
    static void removePassedAndSameNotification(@NonNull Context context, @Nullable PushLocalDataModel removeTarget) {
        NotificationPool pool = new NotificationPool(context);

        // remove passed notification and same notification.
        pool.removePassedAndSameNotificationFromDB(removeTarget);

        // Delete Flag
        PushPreference.deleteLastCanExactAlarm(context);
    }

    @NonNull
    public static String getLocalNotificationDescription(@NonNull Context context) {
        NotificationPool pool = new NotificationPool(context);

        // Returns the pool's textual dump of the stored records.
        return pool.getAllDBDescription();
    }

    /**
     * Re-issues an alarm for every stored record, for example after a reset broadcast or a change
     * in exact-alarm permission. It then prunes passed and duplicate records and deletes the
     * stored exact-alarm preference.
     */
    public static void rescheduleLocalNotification(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PushPreference.setLastCanExactAlarm(context);
        }

        NotificationPool pool = new NotificationPool(context);

        // Prints all records.
        pool.printAllDB();

        Iterator<PushLocalDataModel> iterator = pool.getNotificationObjectListIterator();
        while (iterator.hasNext()) {
            PushLocalDataModel model = iterator.next();

            // As in cancelAllLocalNotification, a null model means the database is recreated and
            // the method stops, skipping the final cleanup.
            if (model == null) {
                OmoteLog.e("cursor may be broken.");
                pool.recreateDB();
                return;
            }

            // Each record goes through the private scheduler, so the exact or inexact choice is
            // made again under the current permission state.
            PushInternal.scheduleLocalNotification(context, model);
        }

        PushInternal.removePassedAndSameNotification(context, null);
    }
}
