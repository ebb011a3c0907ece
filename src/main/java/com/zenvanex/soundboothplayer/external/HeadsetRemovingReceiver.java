package com.zenvanex.soundboothplayer.external;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Pauses playback when a wired headset is unplugged.
 */
public class HeadsetRemovingReceiver extends BroadcastReceiver {
  /**
   * For ACTION_HEADSET_PLUG, state 0 means unplugged and 1 means plugged.
   */
  private static final int STATE_UNPLUGGED = 0;

  @Override
  public void onReceive(Context context, Intent intent) {
    // The sticky broadcast delivered on registration only reports the current state, not a change.
    if (isInitialStickyBroadcast() || !AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
      return;
    }
    // An intent with no state extra counts as unplugged and pauses playback.
    if (intent.getIntExtra("state", STATE_UNPLUGGED) == STATE_UNPLUGGED) {
      callPause(context);
    }
  }

  public static void callPause(Context context) {
    ExternalPlayerCaller.call(context, "pause");
  }
}
