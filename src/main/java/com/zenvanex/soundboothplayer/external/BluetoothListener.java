/*
 * Pauses playback when Bluetooth headphones go away, through two independent paths that both end
 * in HeadsetRemovingReceiver.callPause. A HEADSET profile proxy pauses when its service
 * disconnects, and a receiver for A2DP connection-state broadcasts pauses when a headphone or
 * wearable-headset device disconnects. The constructor registers both only when a default adapter
 * exists, and finish releases them and drops the stored context.
 */
package com.zenvanex.soundboothplayer.external;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class BluetoothListener {
  Context context;
  BluetoothHeadset bluetoothHeadset;
  /**
   * False on devices with no Bluetooth adapter; then nothing is registered and finish skips all
   * release steps.
   */
  boolean canUseBluetooth;

  public BluetoothListener(Context context){
    this.context = context;
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    canUseBluetooth = bluetoothAdapter != null;
    if(canUseBluetooth){
      // The proxy arrives asynchronously in profileListener, so bluetoothHeadset stays null until
      // then.
      bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
      IntentFilter filter = new IntentFilter();
      filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
      // On API 33 and above the overload taking an export flag is used, marking the receiver as
      // exported.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        context.registerReceiver(stateChangedReceiver, filter, Context.RECEIVER_EXPORTED);
      }else{
        context.registerReceiver(stateChangedReceiver, filter);
      }
    }
  }

  public void finish(){
    if(canUseBluetooth){
      // The proxy may still be null if the profile service never connected, so there is nothing to
      // close.
      if(bluetoothHeadset != null){
        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
      }
      context.unregisterReceiver(stateChangedReceiver);
    }
    context = null;
  }

  /**
   * Field initializers run before the constructor body, so this listener already exists when
   * getProfileProxy is given it.
   */
  private BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
      if(profile == BluetoothProfile.HEADSET){
        bluetoothHeadset = (BluetoothHeadset) proxy;
      }
    }

    @Override
    public void onServiceDisconnected(int profile) {
      if(profile == BluetoothProfile.HEADSET){
        HeadsetRemovingReceiver.callPause(context);
        bluetoothHeadset = null;
      }
    }
  };

  private BroadcastReceiver stateChangedReceiver =  new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if(intent.getAction().equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)){
        int state = intent.getExtras().getInt(BluetoothA2dp.EXTRA_STATE);
        // Only disconnections matter here; connecting devices are ignored.
        if (state == BluetoothA2dp.STATE_DISCONNECTED) {
          BluetoothDevice device = intent.getExtras().getParcelable(BluetoothDevice.EXTRA_DEVICE);
          if (device != null) {
            // The full device class is compared, not just the major class, so only these two exact
            // classes trigger a pause.
            int majorDeviceClass = device.getBluetoothClass().getDeviceClass();
            // Bluetooth earphone ,Bluetooth headphone
            if (majorDeviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
                || majorDeviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
              HeadsetRemovingReceiver.callPause(context);
            }
          }
        }
      }
    }
  };


}
