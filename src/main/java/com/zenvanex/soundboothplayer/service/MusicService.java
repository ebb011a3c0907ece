/*
 * Bound service that owns the jukebox and the inputs that drive it. Binding creates the JukeBox,
 * registers a headset-plug receiver and a receiver for external button broadcasts, and starts a
 * BluetoothListener. Unbinding finishes or unregisters each of these, so onUnbind depends on the
 * fields onBind set. Clients reach the instance through LocalBinder, and holders of the
 * INotificationKickerService interface can move it to the foreground.
 */
package com.zenvanex.soundboothplayer.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.zenvanex.soundboothplayer.external.BluetoothListener;
import com.zenvanex.soundboothplayer.external.ExternalPlayerCaller;
import com.zenvanex.soundboothplayer.external.HeadsetRemovingReceiver;
import com.zenvanex.soundboothplayer.helper.ErrorManager;
import com.zenvanex.soundboothplayer.player.JukeBox;

public class MusicService extends Service implements INotificationKickerService {

    /**
     * Notification id passed to startForeground; the platform rejects an id of 0.
     */
    private static int ID_FOREGROUND_SERVICE = 777;

    /**
     * Binder that lets bound clients get this service instance.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            // Return this instance so clients can call public methods
            return MusicService.this;
        }
    }

    /**
     * Binder returned to bound clients.
     */
    private final IBinder localBinder = new LocalBinder();

    /**
     * Jukebox
     */
    private JukeBox jukeBox;

    /**
     * Starts this service in the foreground with the given notification.
     *
     * @param notification notification to show
     */
    @Override
    public void beginToNotice(Notification notification) {
        startForeground(ID_FOREGROUND_SERVICE, notification);
    }

    /**
     * Returns the jukebox created when this service is bound.
     *
     * @return JukeBox
     */
    public JukeBox getJukeBox() {
        return this.jukeBox;
    }

    private HeadsetRemovingReceiver headsetRemovingReceiver;
    private BluetoothListener bluetoothListener;

    @Override
    public IBinder onBind(Intent intent) {
        // A new JukeBox is made on each bind, so getJukeBox returns null before the first one.
        this.jukeBox = new JukeBox(this, this);

        this.headsetRemovingReceiver = new HeadsetRemovingReceiver();
        // The flagged overload exists from API 33; RECEIVER_EXPORTED lets broadcasts from other
        // apps reach both receivers, including the external button action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(this.headsetRemovingReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG), RECEIVER_EXPORTED);
            this.registerReceiver(this.externalActionReceiver, new IntentFilter(ExternalPlayerCaller.ACTION_NAME_EXTERNAL_PLAYER_CALLER), RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(this.headsetRemovingReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
            this.registerReceiver(this.externalActionReceiver, new IntentFilter(ExternalPlayerCaller.ACTION_NAME_EXTERNAL_PLAYER_CALLER));
        }
        this.bluetoothListener = new BluetoothListener(this);

        return this.localBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this needs onBind to have run first.
        this.jukeBox.finish(this);

        this.unregisterReceiver(externalActionReceiver);
        this.unregisterReceiver(headsetRemovingReceiver);
        this.bluetoothListener.finish();

        return super.onUnbind(intent);
    }

    private final BroadcastReceiver externalActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives null, and a switch on a null string throws
            // NullPointerException, which the catch below reports like an unknown name.
            String buttonName = intent.getStringExtra("buttonName");
            JukeBox jukeBox = MusicService.this.jukeBox;

            try {
                switch (buttonName) {
                    case "play":
                        // Play resumes the jukebox's current item, not one named in the intent.
                        jukeBox.play(jukeBox.getCurrentPlayMusicIdentifier());
                        break;
                    case "pause":
                        jukeBox.pause();
                        break;
                    case "next":
                        jukeBox.changeNextMusic();
                        break;
                    case "prev":
                        jukeBox.changePreviousMusic();
                        break;
                    default:
                        throw new Exception("invalid button name " + buttonName);
                }
            } catch (Exception exception) {
                // Failures from any branch are reported to Unity rather than thrown out of
                // onReceive.
                ErrorManager.sendErrorToUnity(exception);
            }

        }
    };
}
