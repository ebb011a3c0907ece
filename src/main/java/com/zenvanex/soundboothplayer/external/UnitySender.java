/*
 * Forwards messages to the Unity game object named "SoundBoothNativeToUnityReceiver" through
 * UnitySendMessage, calling the named method with one string argument. The constants list the
 * method names used by the player, and a call without a value sends an empty string.
 */
package com.zenvanex.soundboothplayer.external;

import com.zenvanex.soundboothplayer.helper.SoundboothDebug;
import com.unity3d.player.UnityPlayer;

public class UnitySender {

  private static final String EMPTY = "";
  private static final String UNITY_RECEIVER = "SoundBoothNativeToUnityReceiver";
  public static final String METHOD_END_TO_PLAY_ONE_MUSIC = "OnEndToPlayOneMusic";
  public static final String METHOD_ERROR = "OnCatchError";
  public static final String METHOD_FORCED_CHANGE_STATE = "OnForcedChangeState";

  /**
   * Unity methods reached through UnitySendMessage always take a string, so an empty one is sent
   * when there is no value.
   */
  public static void send(String method) {
    send( method, EMPTY);
  }
  public static void send(String method, String sendValue) {
    SoundboothDebug.showDebugLog("send unity method: " + method + ", message: " + sendValue);
    UnityPlayer.UnitySendMessage(UNITY_RECEIVER, method, sendValue);
  }

}
