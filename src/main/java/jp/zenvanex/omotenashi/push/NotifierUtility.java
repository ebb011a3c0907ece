/*
 * Holds one notification's title, text, image path, id and launch PendingIntent, and offers
 * setters that each apply one part to a Notification.Builder made by createBuilder. A ConfigModel
 * supplies fallbacks for the title, large icon and defaults. setBigPictureStyle and
 * setBigTextStyle both call setStyle, so whichever runs last decides the style. The caller builds
 * the notification and posts it through getManager.
 */
package jp.zenvanex.omotenashi.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class NotifierUtility {
    /**
     * The channel id is passed to the builder from Android 8.0 on; builders before that take no
     * channel.
     */
    static final String PRIMARY_CHANNEL = "default";

    @NonNull
    private final Context mContext;

    @Nullable
    private final String mTitle;

    @NonNull
    private final String mText;

    @Nullable
    private final String mImagePath;

    private final int mNotificationId;

    @Nullable
    private PendingIntent mLaunchIntent;

    NotifierUtility(@NonNull Context context,
                    @Nullable String title,
                    @NonNull String text,
                    int notificationId,
                    @Nullable String imagePath,
                    @NonNull Intent pushOpenIntent) {

        mContext = context;
        mTitle = title;
        mText = text;
        mImagePath = imagePath;
        mNotificationId = notificationId;

        // Using notificationId as the request code gives each id its own PendingIntent.
        // FLAG_CANCEL_CURRENT drops an earlier one with the same id so the new intent's extras
        // apply. Android 12 requires a mutability flag, so FLAG_IMMUTABLE is added there.
        mLaunchIntent = PendingIntent.getActivity(
                context,
                notificationId,
                pushOpenIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT :
                        PendingIntent.FLAG_CANCEL_CURRENT
        );
    }

    @NonNull
    Notification.Builder createBuilder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(mContext, PRIMARY_CHANNEL);
        } else {
            return new Notification.Builder(mContext);
        }
    }

    @Nullable
    NotificationManager getManager() {
        // getSystemService can return null, hence the nullable result.
        return mContext.getSystemService(NotificationManager.class);
    }

    @NonNull
    String getMessageText() {
        return mText;
    }

    int getNotificationId() {
        return mNotificationId;
    }

    /**
     * BigPictureStyleの設定（画像がある場合）
     *
     * @param bitmap 補足となる画像
     */
    void setBigPictureStyle(@NonNull Notification.Builder builder,
                            @Nullable Bitmap bitmap) {
        // 画像があれば適用
        if (bitmap != null) {
            Notification.BigPictureStyle bigPicStyle = new Notification.BigPictureStyle();
            bigPicStyle.bigPicture(bitmap);
            // The message text appears as the summary under the expanded picture.
            bigPicStyle.setSummaryText(getMessageText());
            builder.setStyle(bigPicStyle);
        }
    }

    /**
     * BigTextStyleの設定
     */
    void setBigTextStyle(@NonNull Notification.Builder builder) {
        // Replaces any style set before, including a big picture style.
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.bigText(mText);
        builder.setStyle(bigTextStyle);
    }

    // ContentIntent
    void setContentIntent(@NonNull Notification.Builder builder) {
        // contentIntentの設定（通知タップ時に起動するIntentの設定）
        if (mLaunchIntent != null) {
            builder.setContentIntent(mLaunchIntent);
        }
    }


    // Default （プッシュ受信時のユーザーへの効果音とバイブレーション）
    void setDefaults(@NonNull ConfigModel config,
                     @NonNull Notification.Builder builder) {

        // Oreo未満限定
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below Android 8.0 sound and vibration come from these defaults flags; from 8.0 on
            // the channel decides them.
            builder.setDefaults(config.getDefaultNotificationOptions());
        }
    }

    // LargeIcon（通知ヘッダに表示するアイコン設定）
    void setLargeIcon(@NonNull ConfigModel config,
                      @NonNull Notification.Builder builder) {

        // 画像パスから読み込めた場合
        Bitmap image = BitmapFactory.decodeFile(mImagePath);
        if (image != null) {
            // 画像リサイズ
            Bitmap resized = Bitmap.createScaledBitmap(
                    image,
                    mContext.getResources().getDimensionPixelSize(
                            android.R.dimen.notification_large_icon_width),
                    mContext.getResources().getDimensionPixelSize(
                            android.R.dimen.notification_large_icon_height),
                    true
            );
            builder.setLargeIcon(resized);
            return;
        }


        // 画像がなければconfigのLargeIconを使う
        int notificationLargeIcon = config.getNotificationLargeIcon();
        // Used only when no image was decoded, because the branch above returns early.
        builder.setLargeIcon(Icon.createWithResource(mContext, notificationLargeIcon));
    }

    // Title（通知ヘッダに表示するタイトル設定）
    void setMessageTitle(@NonNull ConfigModel config,
                         @NonNull Notification.Builder builder) {
        // タイトルがあれば使う、なければconfig.titleを利用する
        String title = TextUtils.isEmpty(mTitle) ? config.getNotificationTitle() : mTitle;
        builder.setContentTitle(title);
    }
}
