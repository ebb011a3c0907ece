/*
 * Maps the system notification setting to a three-value status, each with a fixed raw number
 * exposed by getRawValue.
 */
package jp.zenvanex.omotenashi.core;

import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 通知ステータス
 */
public enum NotificationStatus {
    UNKNOWN(-2),
    DENIED(0),
    AUTHORIZED(8);

    private final int value;

    NotificationStatus(int value) {
        this.value = value;
    }

    /**
     * 現在の通知ステータスを取得します。
     * @param context 通知パーミッションを取得するコンテキスト
     * @return 通知ステータス
     */
    @NonNull
    public static NotificationStatus getCurrentStatus(@NonNull Context context) {
        NotificationStatus status;
        NotificationManager notificationManager =
                context.getSystemService(NotificationManager.class);
        // Only AUTHORIZED or DENIED come from here; this method never returns UNKNOWN. The result
        // reflects the app-wide switch at call time and is not cached.
        if (notificationManager.areNotificationsEnabled()) {
            OmoteLog.d("Notification Authorized");
            status = AUTHORIZED;
        } else {
            OmoteLog.d("Notification Denied");
            status = DENIED;
        }
        return status;
    }

    public int getRawValue() {
        return value;
    }
}
