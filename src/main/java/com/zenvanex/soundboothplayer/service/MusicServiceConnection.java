/*
 * Connection that hands startup data to the music service's jukebox once binding completes.
 * prepareBindService stores the items and BGM volume. onServiceConnected passes them to
 * JukeBox.init and marks the connection bound, and clear or a disconnect drops the service
 * reference. prepareBindService must be called before the bind for its data to reach init.
 */
package com.zenvanex.soundboothplayer.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenvanex.soundboothplayer.helper.SoundboothUtil;
import com.zenvanex.soundboothplayer.model.MusicItem;
import com.zenvanex.soundboothplayer.player.JukeBox;

public class MusicServiceConnection implements ServiceConnection {

    private boolean hasBoundedService = false;
    private MusicService musicService;

    private MusicItem[] tempMusicItems;
    private int tempBgmVolume;

    public void clear() {
        this.musicService = null;
        this.hasBoundedService = false;
    }

    /**
     * Throws with the caller's method name from SoundboothUtil when not bound, rather than
     * returning null.
     */
    public JukeBox getJukeBoxInMusicService() throws Exception {
        if (!this.hasBoundedService) {
            String methodName = SoundboothUtil.getCalledMethodName();
            throw new Exception("not bind service. anything wrong ! called method is " + methodName + ".");
        }
        return this.musicService.getJukeBox();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        MusicService.LocalBinder binder = (MusicService.LocalBinder) iBinder;
        this.musicService = binder.getService();

        this.musicService.getJukeBox().init(this.tempMusicItems, this.tempBgmVolume);
        // Only the items are dropped after init; the volume stays until the next
        // prepareBindService.
        this.tempMusicItems = null;
        this.hasBoundedService = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.clear();
    }

    /**
     * prepare bind service
     *
     * @param musicItems
     * @param bgmVolume
     */
    public void prepareBindService(MusicItem[] musicItems, int bgmVolume) {
        this.tempMusicItems = musicItems;
        this.tempBgmVolume = bgmVolume;
    }
}
