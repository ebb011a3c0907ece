/*
 * Decides from a broadcast's action whether local notifications must be rescheduled, and if so
 * calls PushInternal.rescheduleLocalNotification. Boot, time, time zone and date changes, the
 * custom reregister action and, from Android 12, exact-alarm permission changes qualify without
 * further checks. Package added or replaced actions qualify only when the UID they carry is this
 * app's.
 */
package jp.zenvanex.omotenashi.push;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.zenvanex.omotenashi.core.OmoteLog;

public class NotificationResetReceiver extends BroadcastReceiver {

    /**
     * It is listed with the system actions, so any broadcast with this action that reaches the
     * receiver triggers a reschedule.
     */
    public final static String REREGISTER_NOTIFICATION_INTENT =
            "jp.co.zenvanex.omotenashi.ResetNotification";

    private static final List<String> _actionsList = Collections.unmodifiableList(
            Arrays.asList(
                    Intent.ACTION_BOOT_COMPLETED,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    REREGISTER_NOTIFICATION_INTENT
            ));

    private static final List<String> _packageActionsList = Collections.unmodifiableList(
            Arrays.asList(
                    Intent.ACTION_PACKAGE_ADDED,
                    Intent.ACTION_PACKAGE_REPLACED,
                    Intent.ACTION_MY_PACKAGE_REPLACED
            )
    );

    /**
     * The checks run in order: the exact-alarm permission action first, then the unconditional
     * list, then the package actions with their UID test.
     */
    private boolean doesActionNeedToReRegister(@NonNull String action,
                                               @NonNull Context context,
                                               @NonNull Intent intent) {
        // The permission-state action exists only from Android 12, so the version check comes
        // first and guards the reference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                TextUtils.equals(action, AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED)) {
            OmoteLog.d("ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED");
            return true;
        }

        for (String listAction : _actionsList) {
            if (TextUtils.equals(listAction, action)) {
                return true;
            }
        }

        for (String packageAction : _packageActionsList) {
            if (TextUtils.equals(packageAction, action)) {
                // The UID extra is an int. MY_PACKAGE_REPLACED carries none: it goes to the replaced
                // app alone.
                int uid = intent.getIntExtra(Intent.EXTRA_UID, TextUtils.equals(action,
                        Intent.ACTION_MY_PACKAGE_REPLACED) ? context.getApplicationInfo().uid : -1);
                // A missing value returns false at once, without trying the remaining package
                // actions.
                if (uid == -1) {
                    return false;
                }

                // For example, PACKAGE_ADDED with another app's UID fails here, no other package
                // action matches, and the method returns false.
                if (uid == context.getApplicationInfo().uid) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        String action = intent.getAction();
        // A null or empty action ends here, so the @NonNull contract of doesActionNeedToReRegister
        // holds.
        if (TextUtils.isEmpty(action)) {
            OmoteLog.d("Received broadcast: Empty");
            return;
        }
        OmoteLog.d("Received broadcast:" + action);

        if (doesActionNeedToReRegister(action, context, intent)) {
            PushInternal.rescheduleLocalNotification(context);
        }
    }
}
