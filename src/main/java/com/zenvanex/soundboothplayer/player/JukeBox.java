/*
 * Coordinates playback over a pool of tracks. It resolves an identifier to a track, hands the
 * track's content to the player as a data URI, keeps the current identifier and play group, and
 * refreshes the foreground notification when the track or play state changes. When a track ends,
 * the player's event receiver calls onEndToPlayOneMusic, which picks the next track by repeat mode
 * and reports it to Unity. init must run before tracks are added or played, and setPlayGroup must
 * run before next, previous or end-of-track handling.
 */
package com.zenvanex.soundboothplayer.player;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;

import com.zenvanex.soundboothplayer.external.UnitySender;
import com.zenvanex.soundboothplayer.helper.MusicFileManager;
import com.zenvanex.soundboothplayer.model.MusicItem;
import com.zenvanex.soundboothplayer.notification.NotificationGenerator;
import com.zenvanex.soundboothplayer.service.INotificationKickerService;

import java.util.ArrayList;
import java.util.Arrays;

public class JukeBox implements IJukeBoxForPlayerStateChanged {


	private String currentPlayMusicIdentifier;
	private MusicItem[] musicItemsPool;

	private final MusicFileManager musicFileManager = new MusicFileManager();

	/**
	 * The actual array is the order that next and previous walk; it is the origin array itself
	 * unless shuffle is on.
	 */
	private String[] playGroupActualIdentifiers;
	private String[] playGroupOriginIdentifiers;

	/**
	 * True when play can continue the loaded track, that is after play loads it or after a seek;
	 * changing track or reaching the end of a track clears it.
	 */
	private boolean canResume = false;

	private final MusicPlayer player;
	private final NotificationGenerator notificationGenerator;
	private INotificationKickerService foregroundKicker;

	private MusicPlayerEventReceiver eventReceiver;

	/**
	 * False until play has loaded a track once; until then pause does nothing.
	 */
	private boolean isPlayOnce = false;

	private final PlayOrder playOrder = new PlayOrder();

	public JukeBox(final Context c, INotificationKickerService foregroundKicker) {
		eventReceiver = new MusicPlayerEventReceiver(this);
		player = new MusicPlayer(c, eventReceiver);
		notificationGenerator = new NotificationGenerator(c);
		this.foregroundKicker = foregroundKicker;
	}

	/**
	 * Switches track. If something is playing, it starts the new track. Otherwise it loads the new
	 * track paused, so a seek before the next play() moves within it, then records the identifier
	 * and refreshes the notification.
	 */
	private String changeMusic(final String kickedIdentifier) throws Exception{
		canResume = false;

		if (player.isNowPlaying()){
			play(kickedIdentifier);
		}else{
			player.prepareToPlay(generateDataUriScheme(kickedIdentifier));
			setCurrentPlayMusicIdentifier(kickedIdentifier);
		}

		return kickedIdentifier;
	}

	private boolean containsInMusicItemsPool(final String musicIdentifier){
		for (int i = 0 ; i < musicItemsPool.length; i++){
			if (musicItemsPool[i].identifier.equals(musicIdentifier)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks the track up, which throws if it is absent, reads its stored content and lets the
	 * player turn that content into a data URI string.
	 */
	private Uri generateDataUriScheme(final String identifier) throws Exception{
		final MusicItem item = MusicItem.Find(musicItemsPool, identifier);
		final byte[] base64MusicContent = musicFileManager.GetBase64MusicContent(item.musicFilePath);

		final String dataUriScheme = player.makeUrlForMusicDataUriScheme(base64MusicContent);
		return Uri.parse(dataUriScheme);
	}


	/**
	 * Appends each item whose identifier is not yet in the pool; init must already have set the
	 * pool.
	 */
	public void addOneMusic(final MusicItem[] items){
		final ArrayList<MusicItem> list = new ArrayList<>(Arrays.asList(musicItemsPool));

		for (int i = 0; i < items.length; i++){
			final MusicItem item = items[i];
			if (!containsInMusicItemsPool(item.identifier)){
				list.add(item);
			}
		}

		musicItemsPool = list.toArray(new MusicItem[list.size()]);
	}

	public String changeNextMusic() throws Exception{
		final int changeIndex = playOrder.getNextMusicIndexInActualGroup(playGroupActualIdentifiers, currentPlayMusicIdentifier);
		final String changeIdentifier = playGroupActualIdentifiers[changeIndex];

		return changeMusic(changeIdentifier);
	}

	public String changePreviousMusic() throws  Exception{
		final String changeIdentifier = playOrder.getPreviousMusicIdentifier(playGroupActualIdentifiers, currentPlayMusicIdentifier);
		return changeMusic(changeIdentifier);
	}

	public void changeRepeatType(final String type) throws Exception{
		playOrder.setCurrentRepeatType(type);
	}

	public void changeShuffleType(final String type) throws Exception{
		playOrder.setCurrentShuffleType(type);

		// With shuffle on, the current track stays first in the new order and the rest follow at
		// random.
		if (playOrder.isShuffleType()){
			playGroupActualIdentifiers = playOrder.shufflePlayGroup(currentPlayMusicIdentifier, playGroupOriginIdentifiers);
		}else{
			playGroupActualIdentifiers = playGroupOriginIdentifiers;
		}
	}

	public void finish(final Context c){
		player.finish();
		notificationGenerator.finish();
		eventReceiver.finish();

		musicItemsPool = null;
		foregroundKicker = null;
	}


	public String getCurrentPlayMusicIdentifier(){
		return currentPlayMusicIdentifier;
	}

	public float getCurrentPlaySec(){
		return player.getCurrentPlaySec();
	}

	public String getPlayMusic() {
		return currentPlayMusicIdentifier;
	}

	public boolean getPlayState() {
		return player.isNowPlaying();
	}

	public void init(final MusicItem[] musics, final int volume){
		musicItemsPool = musics;
		player.setVolume(volume);
	}

	@Override
	public void onEndToPlayOneMusic() throws Exception{
		canResume = false;

		final PlayOrder.RepeatType repeatType = playOrder.getCurrentRepeatType();
		// Repeat One starts the same track again from the beginning, reloading it, because
		// canResume was just cleared.
		if (repeatType == PlayOrder.RepeatType.One){
			play(currentPlayMusicIdentifier);
			UnitySender.send(UnitySender.METHOD_END_TO_PLAY_ONE_MUSIC, currentPlayMusicIdentifier);
			return;
		}

		// The next index wraps to 0 after the last track. Example with three tracks and repeat
		// None: the end of index 2 gives 0, so the first track is loaded paused and made current
		// instead of played; with repeat All it plays.
		final int nextMusicIndex = playOrder.getNextMusicIndexInActualGroup(playGroupActualIdentifiers, currentPlayMusicIdentifier);
		final String nextMusicIdentifier = playGroupActualIdentifiers[nextMusicIndex];
		if (nextMusicIndex == 0 && repeatType != PlayOrder.RepeatType.All) {
			player.pause();
			final Uri dataUri = generateDataUriScheme(nextMusicIdentifier);
			player.prepareToPlay(dataUri);
			setCurrentPlayMusicIdentifier(nextMusicIdentifier);
		}else{
			play(nextMusicIdentifier);
		}

		// Unity is told which track is now current, whether it plays or waits paused.
		UnitySender.send(UnitySender.METHOD_END_TO_PLAY_ONE_MUSIC, nextMusicIdentifier);
	}

	public String pause() throws Exception {
		if (!isPlayOnce){
			return currentPlayMusicIdentifier;
		}
		player.pause();
		updateNotification();
		return currentPlayMusicIdentifier;
	}

	//停止しているときに直前の再生項目と同じ項目を再生する場合はresume()
	public void play(final String kickedIdentifier) throws Exception {
		// Resuming only continues the track already loaded; in every other case the content is
		// reloaded and played from the start.
		if (kickedIdentifier.equals(currentPlayMusicIdentifier) && canResume) {
			player.resume();
			updateNotification();
			return;
		}
		isPlayOnce = true;
		canResume = true;
		final Uri dataUri = generateDataUriScheme(kickedIdentifier);
		player.play(dataUri);
		setCurrentPlayMusicIdentifier(kickedIdentifier);
	}

	public void setCurrentPlayMusicIdentifier(final String identifier) throws Exception {
		currentPlayMusicIdentifier = identifier;
		updateNotification();
	}

	public void setCurrentPlaySec(final float sec){
		player.setCurrentPlaySec(sec);
		// Marks the loaded track as resumable, so a later play of the same identifier keeps the
		// seek position instead of reloading.
		canResume = true;
	}

	public void setPlayGroup(final String[] identifiers, final String currentPlayMusicId) throws Exception {
		playGroupOriginIdentifiers = identifiers;
		if (playOrder.isShuffleType()){
			playGroupActualIdentifiers = playOrder.shufflePlayGroup(currentPlayMusicId, playGroupOriginIdentifiers);
		}else{
			playGroupActualIdentifiers = playGroupOriginIdentifiers;
		}
	}

	/**
	 * Throws if the current identifier is not in the pool, for example before any track has been
	 * chosen. The button shows play or pause from player.isNowPlaying at the moment of the call.
	 */
	public void updateNotification() throws Exception {
		final MusicItem item = MusicItem.Find(musicItemsPool , currentPlayMusicIdentifier);
		final Notification notice = notificationGenerator.Generate(item.title, item.artist, item.jacketFilePath, player.isNowPlaying());
		foregroundKicker.beginToNotice(notice);
	}
}
