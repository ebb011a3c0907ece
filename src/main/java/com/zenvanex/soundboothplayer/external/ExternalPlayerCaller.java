/*
 * Sends a broadcast with action "ExternalPlayerCaller" that carries the given button name under
 * the extra "buttonName", for any receiver in this app registered for that action.
 */
package com.zenvanex.soundboothplayer.external;

import android.content.Context;
import android.content.Intent;

import com.zenvanex.soundboothplayer.helper.SoundboothDebug;

public class ExternalPlayerCaller {
  public static final String ACTION_NAME_EXTERNAL_PLAYER_CALLER = "ExternalPlayerCaller";

  public static void call(Context context, String buttonName){
    SoundboothDebug.showDebugLog("External player call of " + buttonName);
    Intent intent = new Intent(ACTION_NAME_EXTERNAL_PLAYER_CALLER);
    // Setting the package limits delivery to this app's own components.
    intent.setPackage(context.getPackageName());
    intent.putExtra("buttonName", buttonName);
    context.sendBroadcast(intent);
  }
}
