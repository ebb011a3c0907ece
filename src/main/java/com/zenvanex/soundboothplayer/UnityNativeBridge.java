/*
 * Exposes music playback to Unity by forwarding each call to the JukeBox held by a bound
 * MusicService, reached through a single MusicServiceConnection. initPlayer builds the track list,
 * hands it and the volume to the connection, then binds the service, and finish clears the
 * connection and unbinds it. Every other method looks up the JukeBox from the connection at call
 * time, so they rely on initPlayer having run first. No exception leaves this class: each is
 * reported to Unity through ErrorManager, and methods with a result return ERROR_IDENTIFIER, -1
 * seconds or false instead.
 */
package com.zenvanex.soundboothplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvanex.soundboothplayer.helper.ErrorManager;
import com.zenvanex.soundboothplayer.helper.SoundboothDebug;
import com.zenvanex.soundboothplayer.model.MusicItem;
import com.zenvanex.soundboothplayer.player.JukeBox;
import com.zenvanex.soundboothplayer.service.MusicService;
import com.zenvanex.soundboothplayer.service.MusicServiceConnection;
import com.unity3d.player.UnityPlayer;

public class UnityNativeBridge {
  /**
   * One connection instance serves both binding and unbinding, since unbindService must receive
   * the same object that was bound.
   */
  private MusicServiceConnection serviceConnection;
  /**
   * Returned in place of a track identifier by the string-returning methods whenever the call
   * throws.
   */
  private static final String ERROR_IDENTIFIER = "ERROR_IDENTIFIER";
  /**
   * Returned by getCurrentPlaySec when the position lookup throws.
   */
  private static final float ERROR_SEC = -1;

  public UnityNativeBridge(){
    this.serviceConnection = new MusicServiceConnection();
  }

  /**
   * The five arrays are parallel, one entry per track; note that MusicItem.generate takes them in
   * a different order (identifier, title, artist, path, artwork) than this method's parameters.
   */
  public void initPlayer(String[] localPathList, String[] identifierList, String[] titleList,
      String[] artistList, String[] artworkList, int bgmVolume){

    SoundboothDebug.showLogMethodName();

    try {
      MusicItem[] musicItemList = MusicItem.generate(identifierList, titleList, artistList, localPathList, artworkList);
      // Tracks and volume go to the connection before binding, so they are already held when
      // the service connects.
      serviceConnection.prepareBindService(musicItemList, bgmVolume);
      Activity activity = UnityPlayer.currentActivity;
      Context context = activity.getApplicationContext();
      Intent intent = new Intent(context, MusicService.class);
      // BIND_AUTO_CREATE creates the service if it is not running; binding is asynchronous, so the
      // connection is notified later rather than before this returns.
      activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    } catch (Exception e) {
      ErrorManager.sendErrorToUnity(e);
    }
  }

  public void finish(){
    SoundboothDebug.showLogMethodName();

    try {
      Activity activity = UnityPlayer.currentActivity;
      // The connection's held state is cleared before unbinding; if the service was never bound,
      // unbindService throws and the error is sent to Unity.
      serviceConnection.clear();
      activity.unbindService(serviceConnection);
    } catch (Exception e) {
      ErrorManager.sendErrorToUnity(e);
    }
  }

  public String changeNextMusic(){
    SoundboothDebug.showLogMethodName();

    try {
      return serviceConnection.getJukeBoxInMusicService().changeNextMusic();
    } catch (Exception e) {
      ErrorManager.sendErrorToUnity(e);
      return ERROR_IDENTIFIER;
    }
  }

  public String changePreviousMusic(){
    SoundboothDebug.showLogMethodName();

    try {
      return serviceConnection.getJukeBoxInMusicService().changePreviousMusic();
    } catch (Exception e) {
      ErrorManager.sendErrorToUnity(e);
      return ERROR_IDENTIFIER;
    }
  }

  public void playInSentGroup(String identifier){
    SoundboothDebug.showLogMethodName(identifier);

    try {
      serviceConnection.getJukeBoxInMusicService().play(identifier);
    } catch (Exception e) {
      ErrorManager.sendErrorToUnity(e);
    }
  }

  public void playWithGroupSetting(String identifier, String[] playIdentifierList){
    SoundboothDebug.showLogMethodName(identifier);

    try {
      JukeBox jukeBox = serviceConnection.getJukeBoxInMusicService();
      // The group is set with the target identifier before playing, so playback starts inside the
      // new group.
      jukeBox.setPlayGroup(playIdentifierList, identifier);
      jukeBox.play(identifier);
      // Only a hint to the runtime to collect garbage; it does not force a collection.
      System.gc();
    } catch (Exception e) {
      ErrorManager.sendErrorToUnity(e);
    }
  }

  public void changePlayGroup(String[] playIdentifierList){
    SoundboothDebug.showLogMethodName();

    try {
      JukeBox jukeBox = serviceConnection.getJukeBoxInMusicService();
      // Replaces the group while passing the track now playing as the anchor, so the current track
      // stays the reference point.
      jukeBox.setPlayGroup(playIdentifierList, jukeBox.getCurrentPlayMusicIdentifier());
    } catch (Exception e) {
      ErrorManager.sendErrorToUnity(e);
    }
  }

  public void changeShuffleType(String shuffleType){
    SoundboothDebug.showLogMethodName(shuffleType);

    try {
      serviceConnection.getJukeBoxInMusicService().changeShuffleType(shuffleType);
    } catch (Exception e) {
      ErrorManager.sendErrorToUnity(e);
    }
  }

  public void changeRepeatType(String repeatType){
    SoundboothDebug.showLogMethodName(repeatType);

    try {
      serviceConnection.getJukeBoxInMusicService().changeRepeatType(repeatType);
    } catch (Exception e) {
      ErrorManager.sendErrorToUnity(e);
    }
  }

  public void addOneMusic(String[] localUrl, String[] identifier, String[] title,
      String[] artist, String[] artworkUrl) {
    SoundboothDebug.showLogMethodName();

    try {
      // Despite the name, whole arrays are accepted and turned into several MusicItems, using the
      // same reordered arguments as initPlayer.
      MusicItem[] musicItemList = MusicItem.generate(identifier, title, artist, localUrl, artworkUrl);
      serviceConnection.getJukeBoxInMusicService().addOneMusic(musicItemList);
    } catch (Exception e) {
      ErrorManager.sendErrorToUnity(e);
    }
  }

  public float getCurrentPlaySec(){
    SoundboothDebug.showLogMethodName();
    try {
      return serviceConnection.getJukeBoxInMusicService().getCurrentPlaySec();
    } catch (Exception e) {
      ErrorManager.sendErrorToUnity(e);
      return ERROR_SEC;
    }
  }

  public void setCurrentPlaySec(float currentPlaySec){
    // The position is converted to text because the logging helper only takes strings.
    SoundboothDebug.showLogMethodName(String.valueOf(currentPlaySec));
    try {
      serviceConnection.getJukeBoxInMusicService().setCurrentPlaySec(currentPlaySec);
    } catch (Exception e) {
      ErrorManager.sendErrorToUnity(e);
    }
  }

  public String pause(){
    SoundboothDebug.showLogMethodName();
    try {
      return serviceConnection.getJukeBoxInMusicService().pause();
    } catch (Exception e) {
      ErrorManager.sendErrorToUnity(e);
      return ERROR_IDENTIFIER;
    }
  }

  public String getPlayMusic() {
    SoundboothDebug.showLogMethodName();
    try {
      return serviceConnection.getJukeBoxInMusicService().getPlayMusic();
    } catch (Exception e) {
      ErrorManager.sendErrorToUnity(e);
      return ERROR_IDENTIFIER;
    }
  }

  public boolean getPlayState() {
    SoundboothDebug.showLogMethodName();
    try {
      return serviceConnection.getJukeBoxInMusicService().getPlayState();
    } catch (Exception e) {
      ErrorManager.sendErrorToUnity(e);
    }
    // Reached only after a caught exception, so a failure reads as not playing.
    return false;
  }
}
