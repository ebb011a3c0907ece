/*
 * Pauses playback on phone activity. Every broadcast it receives sends a "pause" request straight
 * away. The first one also installs a call-state listener that sends "pause" whenever a call rings
 * or is taken.
 */
package com.zenvanex.soundboothplayer.external;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneCallReceiver extends BroadcastReceiver {
  /** Registered on the first receipt only; later deliveries reuse it. */
  private static PhoneCallListener phoneCallListener;

  @Override
  public void onReceive(Context context, Intent intent) {
    if (phoneCallListener == null) {
      // The application context is kept because the static listener outlives this receiver call;
      // the null check means only one listener is ever registered per process.
      phoneCallListener = new PhoneCallListener(context.getApplicationContext());
      ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    ExternalPlayerCaller.call(context, "pause");
  }

  private class PhoneCallListener extends PhoneStateListener{

    Context context;

    public PhoneCallListener(Context context){
      this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
      super.onCallStateChanged(state, incomingNumber);
      // Only ringing and off-hook cause a pause; returning to idle sends nothing, so playback is
      // not resumed here.
      if(state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK){
        ExternalPlayerCaller.call(context, "pause");
      }
    }
  }

}
