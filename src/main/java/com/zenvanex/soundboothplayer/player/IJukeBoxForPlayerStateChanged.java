/*
 * Callback through which player events report that a track has finished.
 */
package com.zenvanex.soundboothplayer.player;

public interface IJukeBoxForPlayerStateChanged {

	public void onEndToPlayOneMusic() throws Exception;
}
