package jp.zenvanex.omotenashi.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;

class PushPreference {
    private static final String KEY_NOTIFICATIONS_ENABLED = "notificationsEnabled";
    /**
     * This is a separate preferences file from the package-named one, so the enabled flag and the
     * exact-alarm flag are stored apart.
     */
    private static final String PREFERENCES_NAME_FELLO = "com_unicon_ltd_konect_sdk_push";
    private static final String KEY_LAST_CAN_EXACT_ALARM = "OMOTENASHI_LAST_CAN_EXACT_ALARM";

    // No constructor needed for this class.
    private PushPreference() {}

    /**
     * This stores false rather than removing the key. The next check on S+ then reports a
     * reschedule whenever exact alarms are allowed.
     */
    public static void deleteLastCanExactAlarm(@NonNull final Context context) {
        getAppSharedPreferences(context).edit()
                .putBoolean(KEY_LAST_CAN_EXACT_ALARM, false)
                .apply();
    }

    @NonNull
    private static SharedPreferences getAppSharedPreferences(@NonNull final Context context) {
        final String preferencesName = context.getPackageName();

        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    @NonNull
    private static SharedPreferences getFelloSharedPreferences(@NonNull final Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME_FELLO, Context.MODE_PRIVATE);
    }

    private static boolean getLastCanExactAlarm(@NonNull final Context context) {
        // With no stored value this defaults to true, so a fresh install does not trigger a
        // reschedule.
        return getAppSharedPreferences(context).getBoolean(KEY_LAST_CAN_EXACT_ALARM, true);
    }

    /**
     * Get whether local notifications need to be rescheduled because exact alarms
     * have become allowed since the last check.
     *
     * @param context This application's context object.
     * @return True if local notifications need to be rescheduled. Otherwise, false.
     */
    public static boolean isNeedToReScheduleLocalNotification(@NonNull final Context context) {
        // Exact-alarm permission only exists from API 31, so older versions never need a
        // reschedule.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return false;
        }

        // This is true only for a false-to-true transition: exact alarms were denied at the last
        // record and are allowed now.
        return !getLastCanExactAlarm(context) && Push.canScheduleExactAlarms(context);
    }

    /**
     * Get whether or not push notifications from specified Channel are enabled.
     *
     * @param context This application's context object.
     * @return True if push notifications are enabled. Otherwise, false.
     */
    public static boolean isNotificationsEnabled(@NonNull final Context context) {
        return getFelloSharedPreferences(context)
                .getBoolean(KEY_NOTIFICATIONS_ENABLED, true);
    }

    /**
     * Records the current permission, so call it after rescheduling to avoid rescheduling again.
     */
    public static void setLastCanExactAlarm(@NonNull final Context context) {
        getAppSharedPreferences(context).edit()
                .putBoolean(KEY_LAST_CAN_EXACT_ALARM, Push.canScheduleExactAlarms(context))
                .apply();
    }

    /**
     * Configure whether or not push notifications from specified Channel are enabled.
     *
     * @param context This application's context object.
     * @param enabled True to enable push notifications. False to disable.
     */
    public static void setNotificationsEnabled(@NonNull final Context context,
                                               final boolean enabled) {
        getFelloSharedPreferences(context).edit()
                .putBoolean(KEY_NOTIFICATIONS_ENABLED, enabled)
                .apply();
    }
}
