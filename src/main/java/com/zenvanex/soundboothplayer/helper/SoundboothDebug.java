package com.zenvanex.soundboothplayer.helper;

/**
 * Debug logging hooks called across the player; the public methods have empty bodies, so calling
 * them prints nothing.
 */
public class SoundboothDebug {
  private static final String EMPTY_MESSAGE = "";
  private static final String WITH = " with ";

  public static void showLogMethodName() {
  }
  public static void showLogMethodName(String message) {
  }
  /**
   * Builds text like "play with X has been called from unity to native." from a method name and an
   * optional suffix.
   */
  private static void showLogMethodName(String message, String additional){
    showDebugLog(message + additional + " has been called from unity to native.");
  }
  public static void showDebugLog(String message){
  }
}
