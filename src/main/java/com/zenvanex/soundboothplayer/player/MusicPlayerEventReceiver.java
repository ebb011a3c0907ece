/*
 * Passes ExoPlayer state changes to the jukebox. Only the end of a track that was set to play
 * triggers the callback, and any exception the callback throws is sent to Unity instead of
 * escaping into the player.
 */
package com.zenvanex.soundboothplayer.player;

import com.zenvanex.soundboothplayer.helper.ErrorManager;
import com.zenvanex.soundboothplayer.helper.SoundboothDebug;
import com.google.android.exoplayer2.Player;

public class MusicPlayerEventReceiver implements Player.EventListener {

	private IJukeBoxForPlayerStateChanged jukeBox;

	public MusicPlayerEventReceiver(final IJukeBoxForPlayerStateChanged jukeBox){
		this.jukeBox = jukeBox;
	}

	public void finish(){
		jukeBox = null;
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		SoundboothDebug.showDebugLog("onPlayerStateChanged playWhenReady:" + playWhenReady + ", playBack:" + playbackState);
		if (playWhenReady && playbackState == Player.STATE_ENDED){
			try {
				jukeBox.onEndToPlayOneMusic();
			}catch(Exception e){
				ErrorManager.sendErrorToUnity(e);
			}
		}
	}
}
