/*
 * Reports errors to Unity through UnitySender's OnCatchError method, turning an exception into
 * text with its message and full stack trace.
 */
package com.zenvanex.soundboothplayer.helper;

import com.zenvanex.soundboothplayer.external.UnitySender;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorManager {
  public static void sendErrorToUnity(Exception e){
    StringWriter errorAsString = new StringWriter();
    PrintWriter pw = new PrintWriter(errorAsString);
    e.printStackTrace(pw);
    // Flushing ensures the whole trace is in the StringWriter before it is read as text.
    pw.flush();
    sendErrorToUnity("message: " + e.getMessage() + ", trace: " + errorAsString.toString());
  }
  public static void sendErrorToUnity(String error){
    UnitySender.send(UnitySender.METHOD_ERROR, error);
  }
}
