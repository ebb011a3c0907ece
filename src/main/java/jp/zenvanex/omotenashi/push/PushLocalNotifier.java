/*
 * Turns a PushLocalDataModel into a posted Android notification. The constructor wraps the model's
 * title, message, parsed notification ID, image path and launch intent in a NotifierUtility. show
 * then fills a Notification.Builder from that utility and the app's ConfigModel and hands it to
 * NotificationManager. If the notification ID isn't an integer, the utility stays null and show
 * only logs.
 */
package jp.zenvanex.omotenashi.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.zenvanex.omotenashi.core.OmoteLog;

/**
 * This class generate requited dataModel from constructor and show it via notification mechanism.
 */
class PushLocalNotifier {
    /**
     * Stays null when parsing the notification ID failed; show checks this before anything else
     * uses it.
     */
    @Nullable
    private NotifierUtility _notifierUtility = null;

    /**
     * Constructor
     *
     * @param context   Context of parent
     * @param dataModel DataModel parsed from JSON
     * @param intent    the launch activity instance
     */
    public PushLocalNotifier(@NonNull final Context context, @NonNull final PushLocalDataModel dataModel,
                             @NonNull final Intent intent) {
        try {
            // The ID must parse as a base-10 int, e.g. "42"; an empty or non-numeric ID such as
            // "abc" throws and leaves the utility unset.
            _notifierUtility =
                    new NotifierUtility(context, dataModel.getTitle(), dataModel.getMessage() // messageText
                            , Integer.parseInt(dataModel.getNotificationId()), dataModel.getImagePath(), intent);
        } catch (final NumberFormatException e) {

            OmoteLog.e("Notification ID should be an integer: %s", dataModel.getNotificationId());
        }
    }

    /**
     * Reached only from show after its null check, so _notifierUtility is non-null here.
     */
    private void notify(@NonNull final Notification.Builder builder) {

        final NotificationManager notificationManager = _notifierUtility.getManager();

        if (notificationManager == null) {
            OmoteLog.e("notificationManager is null");

            return;
        }

        // Posting with the ID of an existing notification replaces that notification.
        notificationManager.notify(_notifierUtility.getNotificationId(), builder.build());
    }

    public void show(@NonNull final ConfigModel model) {
        if (_notifierUtility == null) {
            OmoteLog.e("_notifierUtility is null");

            return;
        }

        final Notification.Builder builder = _notifierUtility.createBuilder();
        builder.setSmallIcon(model.getNotificationSmallIcon());
        builder.setTicker(model.getNotificationTitle());
        _notifierUtility.setLargeIcon(model, builder);
        _notifierUtility.setMessageTitle(model, builder);
        builder.setContentText(_notifierUtility.getMessageText());
        _notifierUtility.setDefaults(model, builder);
        builder.setAutoCancel(true);
        _notifierUtility.setContentIntent(builder);
        _notifierUtility.setBigTextStyle(builder);

        // Notification channels exist only from Android O, so earlier versions skip the channel
        // ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NotifierUtility.PRIMARY_CHANNEL);
        }

        // The displayed time is the moment of posting, not the model's scheduled or when value.
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(true);

        notify(builder);
    }
}
