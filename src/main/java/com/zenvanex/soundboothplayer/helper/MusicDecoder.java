package com.zenvanex.soundboothplayer.helper;

import android.util.Base64;

public class MusicDecoder {
  /**
   * Base64-decodes the content encodeCount times; zero or less returns the input unchanged.
   */
  public static byte[] Decode(byte[] content, int encodeCount) {
    byte[] neoContent = content;

    for(int i = 0; i < encodeCount; i++){
      neoContent = Base64.decode(neoContent, Base64.DEFAULT);
    }

    return neoContent;
  }
}
