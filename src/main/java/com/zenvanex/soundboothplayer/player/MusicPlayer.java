/*
 * Wraps one ExoPlayer instance that plays one track at a time from data URIs. It converts between
 * the player's milliseconds and float volume and the seconds and integer volume steps the rest of
 * the code uses. Play state events go to the listener passed in.
 */
package com.zenvanex.soundboothplayer.player;

import android.content.Context;
import android.net.Uri;

import com.zenvanex.soundboothplayer.helper.MusicDecoder;
import com.zenvanex.soundboothplayer.helper.SoundboothDebug;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class MusicPlayer{
	private final String PREFIX_DATA_URI_SCHEME_MP3 = "data:audio/mpeg;base64,";

	private final ProgressiveMediaSource.Factory mediaSourceFactory;
	private SimpleExoPlayer exoPlayer;

	public MusicPlayer(final Context context ,final Player.EventListener eventListener){
		exoPlayer = ExoPlayerFactory.newSimpleInstance(context);
		exoPlayer.addListener(eventListener);

		final String userAgent = Util.getUserAgent(context, getClass().getPackage().getName());
		final DataSource.Factory datasourceFactory = new DefaultDataSourceFactory(context, userAgent);
		mediaSourceFactory = new ProgressiveMediaSource.Factory(datasourceFactory);

		// The true flag lets ExoPlayer handle audio focus itself.
		exoPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MUSIC).build(), true);
	}

	public void finish(){
		exoPlayer.release();
	}

	public float getCurrentPlaySec(){
		// Milliseconds to seconds: 12500 ms gives 12.5.
		return exoPlayer.getCurrentPosition() * 0.001f;
	}

	public boolean isNowPlaying(){
		final int playbackState = exoPlayer.getPlaybackState();
		// An idle or ended player counts as not playing even when playWhenReady is set, and so
		// does a paused one.
		return exoPlayer.getPlayWhenReady() && (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING);
	}

	/**
	 * Decodes the stored content with the shared decoder and appends the result, as text, to the
	 * MP3 base64 data URI prefix.
	 */
	public String makeUrlForMusicDataUriScheme(final byte[] base64Blob){
		int DECODE = 1;
		final byte[] decoded = MusicDecoder.Decode(base64Blob, DECODE);
		return PREFIX_DATA_URI_SCHEME_MP3 + new String (decoded);
	}

	public void pause(){
		exoPlayer.setPlayWhenReady(false);
	}

	public void play(final Uri uri){
		prepareToPlay(uri);
		exoPlayer.setPlayWhenReady(true);
	}

	/**
	 * Loads the source without touching playWhenReady, so a paused player stays paused on the new
	 * track.
	 */
	public void prepareToPlay(final Uri uri){
		final MediaSource mediaSource = mediaSourceFactory.createMediaSource(uri);
		exoPlayer.prepare(mediaSource);
	}


	public void resume(){
		exoPlayer.setPlayWhenReady(true);
	}

	public void setCurrentPlaySec(final float sec){
		// Seconds to milliseconds, truncated: 12.5 gives 12500.
		exoPlayer.seekTo((long) (sec * 1000));
	}

	public void setVolume(final int volInt){
		// Each step is a tenth: 5 gives 0.5 and 10 gives full volume, 1.0.
		final float vol = volInt * 0.1f;
		SoundboothDebug.showDebugLog("setVolume to " + vol);
		exoPlayer.setVolume(vol);
	}

}
