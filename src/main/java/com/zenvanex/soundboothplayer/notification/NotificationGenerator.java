/*
 * Builds the media-style notification for the current track: title, artist, jacket image, and
 * previous, play-or-pause and next buttons. The constructor prepares one broadcast PendingIntent
 * per button name and, on Android O and later, a low-importance channel; Generate then reuses both
 * on every call and stores its new builder in a field. Each button's intent carries the button
 * name as its action, which the notification receiver forwards when the button is tapped. finish
 * drops the context, so Generate must not run after it.
 */
package com.zenvanex.soundboothplayer.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenvanex.soundboothplayer.R;
import com.zenvanex.soundboothplayer.helper.SoundboothUtil;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.HashMap;

public class NotificationGenerator {

    /**
     * Button names double as intent actions, so the receiver can tell the buttons apart from the
     * action alone.
     */
    public static final String BUTTON_NAME = "buttonName";
    public static final String BUTTON_NAME_PAUSE = "pause";
    public static final String BUTTON_NAME_PLAY = "play";
    public static final String BUTTON_NAME_NEXT = "next";
    public static final String BUTTON_NAME_PREVIOUS = "prev";

    private static final String[] ALL_BUTTON_NAMES = {
            BUTTON_NAME_PLAY,
            BUTTON_NAME_PAUSE,
            BUTTON_NAME_NEXT,
            BUTTON_NAME_PREVIOUS,
    };

    private static String CHANNEL_ID = "SBIdentifier";
    private static String CHANNEL_NAME = "SoundBooth_Player";

    private HashMap<String, PendingIntent> pendingIntentHashmap = new HashMap<>();
    private NotificationCompat.Builder builder;
    Context context;
    /**
     * Stays empty below Android O, where NotificationCompat does not use a channel.
     */
    private String channelId;

    //ボタンの表示名からpendingIntentを割り出すため、予めpendingIntentを生成しておく
    public NotificationGenerator(Context context) {
        for (String buttonName : ALL_BUTTON_NAMES) {
            setPendingIntent(context, buttonName);
        }
        this.context = context;

        channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            channelId = createNotificationChannel(notificationManager, CHANNEL_ID, CHANNEL_NAME);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager, String channelId, String channelName) {
        // Low importance keeps the notification silent; lights are off and public lockscreen
        // visibility lets the controls show on the lock screen.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        channel.enableLights(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);

        return channelId;
    }

    /**
     * Below Android 8.1 the bitmap is shrunk to fit the compat maximum size, keeping its aspect
     * ratio; from 8.1 on, or for a null bitmap, it is returned as is. Example with a 128 by 128
     * limit: a 512 by 256 image gives scales 0.25 and 0.5, the smaller 0.25 wins, and the result
     * is 128 by 64.
     */
    private Bitmap reduceLargeIconSize(Bitmap largeIcon) {
        if (largeIcon == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return largeIcon;
        }
        Resources res = context.getResources();
        int originalWidth = largeIcon.getWidth();
        int originalHeight = largeIcon.getHeight();
        int maxWidth = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
        int maxHeight =
                res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
        if (originalWidth > maxWidth || originalHeight > maxHeight) {
            // Get new resized icon
            double scaleX = maxWidth / (double) Math.max(1, originalWidth);
            double scaleY = maxHeight / (double) Math.max(1, originalHeight);
            double scale = Math.min(scaleX, scaleY);

            largeIcon =
                    Bitmap.createScaledBitmap(
                            largeIcon,
                            (int) Math.ceil(originalWidth * scale),
                            (int) Math.ceil(originalHeight * scale),
                            true);
        }
        return largeIcon;
    }

    private void setLargeIcon(NotificationCompat.Builder builder, Bitmap largeIcon) throws IllegalAccessException, NoSuchFieldException {
        // Writes the builder's private mLargeIcon field by reflection so the scaled bitmap is
        // stored; if the field does not exist, NoSuchFieldException reaches the caller of
        // Generate.
        Field field = builder.getClass().getDeclaredField("mLargeIcon");
        field.setAccessible(true);

        field.set(builder, reduceLargeIconSize(largeIcon));
        field.setAccessible(false);
    }

    private void setPendingIntent(Context context, String buttonName) {
        Intent intent = new Intent(context, NotificationOperationReceiver.class);
        intent.setAction(buttonName);
        // Every button uses request code 0; the intents stay distinct because their actions
        // differ.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        pendingIntentHashmap.put(buttonName, pendingIntent);
    }

    public Notification Generate(String musicTitle, String artist, String jacketFilePath,boolean isPlaying) throws IllegalAccessException, NoSuchFieldException {


        // A fresh builder on each call means no action or style from an earlier notification
        // carries over.
        builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(SoundboothUtil.removeLineFeedCode(musicTitle));
        builder.setContentText(SoundboothUtil.removeLineFeedCode(artist));

        // Tapping the notification reopens the current Unity activity with its own launch intent,
        // marked as a main action; FLAG_CANCEL_CURRENT replaces any earlier content intent.
        Intent viewIntent = UnityPlayer.currentActivity.getIntent();
        viewIntent.setAction(Intent.ACTION_MAIN);
        PendingIntent appIntent = PendingIntent.getActivity(context, 0, viewIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(appIntent);


        //Smallicon，LargeIcon，ミュージックスタイルが必須引数
        builder.setSmallIcon(R.drawable.exo_notification_small_icon);
        // decodeFile gives null when the file cannot be decoded, and that null passes through
        // unscaled into the builder.
        Bitmap largeIcon = BitmapFactory.decodeFile(jacketFilePath);
        setLargeIcon(builder, largeIcon);

        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView());

        //三つのボタンを表示する。戻る、停止（再生）、進む
        NotificationCompat.Action[] actions={
                new NotificationCompat.Action(R.drawable.exo_notification_previous, BUTTON_NAME_PREVIOUS,  pendingIntentHashmap.get(BUTTON_NAME_PREVIOUS)),
                // isPlayingの状態に応じて停止ボタンか再生ボタンを表示する
                isPlaying ?
                        new NotificationCompat.Action(R.drawable.exo_notification_pause, BUTTON_NAME_PAUSE, pendingIntentHashmap.get(BUTTON_NAME_PAUSE)) :
                        new NotificationCompat.Action(R.drawable.exo_notification_play, BUTTON_NAME_PLAY,  pendingIntentHashmap.get(BUTTON_NAME_PLAY)),
                new NotificationCompat.Action(R.drawable.exo_notification_next, BUTTON_NAME_NEXT,  pendingIntentHashmap.get(BUTTON_NAME_NEXT))
        };

        // Actions are added in array order, which is the order of the buttons in the notification.
        for(NotificationCompat.Action action : actions){
            builder.addAction(action);
        }

        return builder.build();
    }

    /**
     * Clears the context and builder; Generate needs the context, so it must not be called
     * afterward.
     */
    public void finish(){
        context = null;
        builder = null;
    }
}
