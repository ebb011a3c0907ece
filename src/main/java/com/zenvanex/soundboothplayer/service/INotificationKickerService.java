/*
 * Implemented by MusicService, which starts itself in the foreground showing the given
 * notification.
 */
package com.zenvanex.soundboothplayer.service;

import android.app.Notification;

public interface INotificationKickerService {
    void beginToNotice(Notification notification);
}
