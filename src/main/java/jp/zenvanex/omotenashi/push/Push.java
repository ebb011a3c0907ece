package jp.zenvanex.omotenashi.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.FirebaseOptions;

import java.util.Calendar;

import jp.zenvanex.omotenashi.core.NotificationStatus;
import jp.zenvanex.omotenashi.core.Omotenashi;

/**
 * [Proto] Push module
 */
public class Push {
    /**
     * Initialize push module.
     *
     * @param context    Context of the application.
     * @param options    Firebase options, may be null.
     * @param callback   PushCallback to receive some events.
     * @param omotenashi Omotenashi instance.
     */
    public static void initialize(@NonNull Context context,
                                  @SuppressWarnings("SameParameterValue") @Nullable FirebaseOptions options,
                                  @NonNull PushCallback callback,
                                  @NonNull Omotenashi omotenashi) {
        // All instance state lives in the PushInternal singleton; this class only forwards.
        PushInternal.getInstance().initialize(context, options, callback, omotenashi);
    }

    /**
     * Returns whether the application should request notification permission.
     */
    public static boolean isNotificationPermissionRequiredForBuild(@NonNull Context context) {
        // Both must hold: the device must run Android 13 or later and the app must target it,
        // otherwise the runtime notification permission does not apply.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                getTargetSdkVersion(context) >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Returns whether the notification display permission is granted.
     */
    public static boolean isNotificationAuthorized(@NonNull Context context) {
        // Only AUTHORIZED counts as granted; any other status yields false.
        return NotificationStatus.getCurrentStatus(context) == NotificationStatus.AUTHORIZED;
    }

    /**
     * Processes saved Omotenashi related extras in the {@link Intent} data.
     *
     * @param context Context of the application.
     */
    public static void processIntent(@NonNull Context context) {
        PushInternal.getInstance().processIntent(context);
    }

    /**
     * Send push token and country to the server.
     *
     * @param token   The token which is passed by {@link PushCallback#onRegistrationTokenReceived(String)}
     * @param country Country of the user.
     */
    public static void sendUidAndToken(@NonNull String token, @NonNull String country) {
        PushInternal.getInstance().sendUidAndToken(token, country);
    }

    /**
     * Schedule local notification.
     *
     * @param context       Context of the application.
     * @param notificationId User-defined notification ID. Passing the same parameter for
     *                       {@link #cancelLocalNotification(Context, String)}
     * @param title         Title of the local notification.
     * @param delayMillis   Delay time of the local notification received (milliseconds).
     * @param message       Message of the local notification.
     * @param priority      The priority of the notification.
     * @param iconResId     Icon of the local notification.
     * @param channelId     Android Notification Channel's ID.
     * @param customData    JSON format string of custom data which is sent to the application when notification tapped.
     */
    public static void scheduleLocalNotification(@NonNull Context context,
                                                 @Nullable String notificationId,
                                                 @NonNull String title,
                                                 long delayMillis,
                                                 @NonNull String message,
                                                 @NonNull LocalNotificationPriority priority,
                                                 int iconResId,
                                                 @SuppressWarnings("SameParameterValue") @Nullable String channelId,
                                                 @NonNull String customData) {
        // Starts from the current wall-clock time, so the delay is relative to the moment of this
        // call.
        Calendar cal = Calendar.getInstance();
        // Whole seconds only: sub-second remainder is dropped (1999 ms becomes 1 s), and the int
        // cast overflows for delays beyond about 68 years.
        cal.add(Calendar.SECOND, (int) (delayMillis / 1000));
        // Both overloads converge on the Calendar-based scheduling.
        PushInternal.scheduleLocalNotification(context, notificationId, title, cal, message, priority,
                iconResId, channelId, customData);
    }

    /**
     * Schedule local notification.
     *
     * @param context       Context of the application.
     * @param notificationId User-defined notification ID. Passing the same parameter for
     *                       {@link #cancelLocalNotification(Context, String)}
     * @param title         Title of the local notification.
     * @param calendar      Calendar object represents when to schedule the notification.
     * @param message       Message of the local notification.
     * @param priority      The priority of the notification.
     * @param iconResId     Icon of the local notification.
     * @param channelId     Android Notification Channel's ID.
     * @param customData    JSON format string of custom data which is sent to the application when notification tapped.
     */
    public static void scheduleLocalNotification(@NonNull Context context,
                                                 @Nullable String notificationId,
                                                 @NonNull String title,
                                                 @NonNull Calendar calendar,
                                                 @NonNull String message,
                                                 @NonNull LocalNotificationPriority priority,
                                                 int iconResId,
                                                 @SuppressWarnings("SameParameterValue") @Nullable String channelId,
                                                 @NonNull String customData) {
        PushInternal.scheduleLocalNotification(context, notificationId, title, calendar, message,
                priority, iconResId, channelId, customData);
    }

    /**
     * Reschedule registered local notifications.
     */
    public static void rescheduleLocalNotification(@NonNull Context context) {
        PushInternal.rescheduleLocalNotification(context);
    }

    /**
     * Cancel local notification scheduled previously.
     *
     * @param notificationId notification ID specified by user previously
     *                       (see {@link #scheduleLocalNotification(Context, String, String, Calendar, String, LocalNotificationPriority, int, String, String)}).
     */
    public static boolean cancelLocalNotification(@NonNull Context context, @NonNull String notificationId) {
        // The returned flag comes straight from PushInternal.
        return PushInternal.cancelLocalNotification(context, notificationId);
    }

    /**
     * Cancel all scheduled local notifications.
     */
    public static void cancelAllLocalNotification(@NonNull Context context) {
        PushInternal.cancelAllLocalNotification(context);
    }

    /**
     * Return local notification description.
     */
    @NonNull
    public static String getLocalNotificationDescription(@NonNull Context context) {
        return PushInternal.getLocalNotificationDescription(context);
    }

    // region Proto
    @NonNull
    public static InitializedStatus getInitializedStatus() {
        return PushInternal.getInstance().getInitializedStatus();
    }

    public static boolean isRemoteNotificationEnabled(@NonNull Context context) {
        return PushInternal.getInstance().isRemoteNotificationEnabled(context);
    }

    public static void updateCountry(@NonNull String country) {
        PushInternal.getInstance().updateCountry(country);
    }

    public static void startPush(@NonNull String country) {
        PushInternal.getInstance().startPush(country);
    }

    public static void setNotificationsEnabled(@NonNull Context context, boolean enabled) {
        PushInternal.getInstance().setNotificationsEnabled(context, enabled);
    }

    public static void sendIsEnablePush(boolean isEnable) {
        PushInternal.getInstance().sendIsEnablePush(isEnable);
    }

    /**
     * Used by isNotificationPermissionRequiredForBuild to compare against TIRAMISU.
     */
    public static int getTargetSdkVersion(@NonNull Context context) {
        return PushInternal.getTargetSdkVersion(context);
    }

    public static boolean canScheduleExactAlarms(@NonNull Context context) {
        return PushInternal.canScheduleExactAlarms(context);
    }

    public static void openExactAlarmSettings(@NonNull Context context) {
        // The exact-alarm settings screen only exists from Android 12 (S); on older devices this
        // silently does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        // The package URI makes the settings screen open for this app rather than a generic list.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        // Required because the context may not be an Activity; starting an activity from a
        // non-Activity context needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
// endregion
}
