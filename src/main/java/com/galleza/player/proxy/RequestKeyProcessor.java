/*
 * Answers a KeyProxy key request, given as [course code, section number], with a fixed 200 header
 * followed by the key bytes, then closes the output and the socket in finally.
 */
package com.galleza.player.proxy;

import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.player.m3u8.LspInfo;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class RequestKeyProcessor extends RequestProcessor
{
  private static final String TAG = "RequestKeyProcessor";

  final Socket acceptSocket;
  final String[] request;
  final LspInfo mInfo;
  
  public RequestKeyProcessor(RequestListener listener, Socket client, String[] request, LspInfo info)
  {
    super(listener);
    acceptSocket = client;
    this.request = request;
    mInfo = info;
  }

  @Override
  protected void processRequest() throws IOException
  {
    OutputStream os = null;
    try
    {
    Logger.d(TAG, "Processing request...");
    byte[] keyData = getKey();
    Logger.d(TAG, "Got the key...");

    Logger.d(TAG, "Writing headers...");
    String headers = "HTTP/1.1 200 OK\r\n"
            + "Accept-Ranges: bytes\r\n"
            + "Content-Type: binary/octet-stream\r\n"
            + "Content-Length: 16\r\n"
            + "Content-Range: bytes */16\r\n"
            + "Connection: close\r\n\r\n";
    byte[] buffer = headers.getBytes();
    os = new BufferedOutputStream(acceptSocket.getOutputStream());
      Logger.d(TAG, "writing headers");
      os.write(buffer, 0, buffer.length);
      Logger.d(TAG, "writing headers done");

      Logger.d(TAG, "writing key");
      // When aborted after the headers are sent, the key is skipped and the finally block still
      // closes the connection.
      if (!isRunning())
        return;

      os.write(keyData, 0, keyData.length);
      Logger.d(TAG, "writing key done");
      os.flush();
    }
    finally
    {
      IOHelper.safeClose(os);
      acceptSocket.close();
    }
  }

  // returns the real key only for the logged-in user's matching lecture, random bytes otherwise
  private byte[] getKey()
  {
    boolean isKeyRequest = false;
    isKeyRequest = BaseScreen.getLoginCheck();
    
    if (isKeyRequest)
    {
      if (request != null)
      {
	      String userId = BaseScreen.getUserID();
	      String crsCode = request[0];
	      String secNo = request[1];
        // All three must match: the user id from login state and the course and section from the
        // path, e.g. ["C1", "3"] matches only an LspInfo for course C1, section 3.
        if (mInfo.getUserId().equals(userId) 
            && mInfo.getCrsCode().equals(crsCode) 
            && mInfo.getSecNo() == Integer.parseInt(secNo))
        {
          return mInfo.getKeyBytes();
        }
      }
    }
    // Logged-out or mismatched requests get 16 fresh random bytes instead of an error, so the
    // reply has the same form.
    return mInfo.getHoneybytes();
  }
}
