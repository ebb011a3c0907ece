/*
 * Undoes repeated Base64 encoding by decoding the content encodeCount times; a count of zero or
 * less returns the same input array.
 */
package com.zenvanex.soundboothplayer.helper;

import android.util.Base64;

public class MusicDecoder {
  public static byte[] Decode(byte[] content, int encodeCount) {
    byte[] decodedContent = content;

    for(int i = 0; i < encodeCount; i++){
      decodedContent = Base64.decode(decodedContent, Base64.DEFAULT);
    }

    return decodedContent;
  }
}
