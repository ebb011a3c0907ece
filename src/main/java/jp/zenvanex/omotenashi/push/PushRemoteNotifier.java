/*
 * Builds and posts the Android notification for a PushRemoteDataModel. The constructor wraps the
 * message text, parsed notification ID and launch intent in a NotifierUtility. show fills a
 * Notification.Builder from that utility, the ConfigModel and the model's category and priority,
 * then calls notify to post it. When the model carries a large image URL, posting waits for an
 * asynchronous image load and adds a big-picture style; otherwise a big-text style is added and
 * the notification is posted at once.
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
class PushRemoteNotifier {
    /**
     * Kept so show and notify can read category, priority and image URL after construction.
     */
    @NonNull
    private final PushRemoteDataModel _model;
    /**
     * Null when the notification ID failed to parse, in which case show returns early.
     */
    @Nullable
    private NotifierUtility _notifierUtility;

    /**
     * Constructor
     *
     * @param context   Context of parent
     * @param model     DataModel parsed from JSON
     * @param intent    the launch activity instance
     */
    public PushRemoteNotifier(@NonNull final Context context, @NonNull final PushRemoteDataModel model,
                              @NonNull final Intent intent) {
        _model = model;

        try {
            // No title or image path is passed, because the title comes from ConfigModel in show.
            // An ID such as "0" parses, while an empty one throws.
            _notifierUtility =
                    new NotifierUtility(context, null, model.getMessage() // messageText
                            , Integer.parseInt(model.getNotificationId()), null, intent);
        } catch (final NumberFormatException e) {

            OmoteLog.e("Notification ID should be an integer: %s", model.getNotificationId());
        }
    }

    /**
     * Maps the two wire categories onto Android's promo and social constants; null means no
     * category is set.
     */
    @Nullable
    private String getCategoryValue(@Nullable final PushRemoteDataModel.CategoryType category) {
        if (category == null) {
            return null;
        }

        switch (category) {
            case PROMO:
                return Notification.CATEGORY_PROMO;

            case SOCIAL:
                return Notification.CATEGORY_SOCIAL;

            default:
                return null;
        }
    }

    private int getPriorityValue(@Nullable final PushRemoteDataModel.PriorityType priority) {
        // From Android O, priority comes from the notification channel, so the mapping below
        // applies only before O; setPriority calls this method only then.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Notification.PRIORITY_DEFAULT;
        }

        if (priority == null) {
            return Notification.PRIORITY_DEFAULT;
        }

        switch (priority) {
            case HIGH:
                return Notification.PRIORITY_HIGH;

            // This default label sits before DEFAULT and falls through into it, so any unmapped
            // value also gives PRIORITY_DEFAULT.
            default:
            case DEFAULT:
                return Notification.PRIORITY_DEFAULT;

            case LOW:
                return Notification.PRIORITY_LOW;
        }
    }

    private void notify(@NonNull final Notification.Builder builder, @NonNull final PushRemoteDataModel model) {
        // Reached only from show after its null check, so the utility is non-null.
        final NotificationManager notificationManager = _notifierUtility.getManager();

        if (notificationManager == null) {
            OmoteLog.e("notificationManager is null");

            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NotifierUtility.PRIMARY_CHANNEL);
        }

        final String largeImageUrl = model.getLargeImageUrl();

        if (largeImageUrl != null) {
            // 画像のFetch処理を別スレッドで実施
            final UtilImageLoader.CyPushImageLoaderCallback callback = bitmap -> {
                /**
                 * ダウンロードが成功したら、 Builder に BigPictureStyle を設定する。
                 */
                _notifierUtility.setBigPictureStyle(builder, bitmap);

                // 画像を受け取ってから表示する。
                notificationManager.notify(_notifierUtility.getNotificationId(), builder.build());
            };

            final UtilImageLoader loader = new UtilImageLoader(callback);
            loader.loadAsync(largeImageUrl);
        } else {
            // 画像無しの場合は1つのスレッドで直接実行する
            _notifierUtility.setBigTextStyle(builder);
            builder.setWhen(System.currentTimeMillis());
            builder.setShowWhen(true);
            // Reusing the utility's ID means a later push with the same notification ID replaces
            // this one.
            notificationManager.notify(_notifierUtility.getNotificationId(), builder.build());
        }
    }

    private void setCategory(@NonNull final PushRemoteDataModel model, @NonNull final Notification.Builder builder) {
        final String categoryValue = getCategoryValue(model.getCategory());

        if (categoryValue != null) {
            builder.setCategory(categoryValue);
        }
    }

    private void setPriority(@NonNull final PushRemoteDataModel model, @NonNull final Notification.Builder builder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(getPriorityValue(model.getPriority()));
        }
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
        builder.setContentTitle(model.getNotificationTitle());
        builder.setContentText(_notifierUtility.getMessageText());
        // Category and priority come from the data model, while icons, title and defaults come
        // from the ConfigModel.
        setCategory(_model, builder);
        setPriority(_model, builder);
        _notifierUtility.setDefaults(model, builder);
        builder.setAutoCancel(true);
        _notifierUtility.setContentIntent(builder);

        notify(builder, _model);
    }
}
