package com.zenvanex.soundboothplayer.helper;

public class SoundboothUtil {
  /**
   * Removes every CR and LF, so a title keeps to one line in the notification.
   */
  public static String removeLineFeedCode(String text) {
    // "a\r\nb" becomes "ab". A null text throws NullPointerException.
    return text.replace("\r", "").replace("\n", "");
  }

  /**
   * Name of the method that called the method that calls this one; for a bridge call that reaches
   * MusicServiceConnection.getJukeBoxInMusicService, it is the bridge method's name.
   */
  public static String getCalledMethodName() {
    // Any extra frame between the bridge method and this call, such as a helper or a lambda,
    // shifts the index.
    StackTraceElement[] stack = new Throwable().getStackTrace();
    // [0] is this method and [1] its caller, so [2] is the method that called the caller.
    return stack.length > 2 ? stack[2].getMethodName() : "";
  }
}
