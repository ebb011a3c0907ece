/*
 * Receives the broadcasts from the notification buttons and forwards each one's action, which is
 * the button name, to the external player caller.
 */
package com.zenvanex.soundboothplayer.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvanex.soundboothplayer.external.ExternalPlayerCaller;

public class NotificationOperationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        ExternalPlayerCaller.call(context,intent.getAction());
    }
}
