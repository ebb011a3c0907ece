/*
 * Reads the entire file at the given path into memory as raw bytes, copying 1024 bytes at a time;
 * no Base64 decoding happens here despite the method name.
 */
package com.zenvanex.soundboothplayer.helper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class MusicFileManager {
  public byte[] GetBase64MusicContent(String fileName) throws IOException {
    FileInputStream fis = null;
    ByteArrayOutputStream bos = null;
    byte[] result = null ;

    try{
      fis = new FileInputStream(fileName);
      bos = new ByteArrayOutputStream();

      byte[] buffer = new byte[1024];
      int length;

      // read returns -1 at end of file, and each chunk writes only the bytes actually read.
      while ((length = fis.read(buffer)) != -1) {
        bos.write(buffer, 0, length);
      }

      result = bos.toByteArray();

    }finally {
      // Both streams are closed even when opening or reading throws; that IOException still
      // reaches the caller.
      if(fis != null){fis.close();}
      if(bos != null){bos.close();}
    }

    return result;
  }
}
