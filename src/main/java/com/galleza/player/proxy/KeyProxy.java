/*
 * Runs a small HTTP listener on a loopback-only ephemeral port, with its own thread accepting one
 * connection at a time. Each request line and its headers are read, and requests without the
 * expected User-Agent or without GET are dropped. The path's segment count then picks the worker:
 * three segments go to a file processor, two go to a key processor that is given the current
 * LspInfo. Each worker is kept in connections until it calls onRequestComplete, and stop aborts
 * any still listed. start may be called only once because the thread is created in the
 * constructor.
 */
package com.galleza.player.proxy;

import com.galleza.mlearning.helper.Logger;
import com.galleza.player.m3u8.LspInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class KeyProxy implements RequestListener, Runnable
{
  private static final String TAG = "KeyProxy";

  private final ArrayList<RequestProcessor> connections = new ArrayList<RequestProcessor>(2);

  private boolean mRunning = false;
  private final ServerSocket mSocket;
  private final int mLocalPort;
  private final Thread mServer;
  private LspInfo mInfo;
  public KeyProxy() throws IOException
  {
    mSocket = new ServerSocket(0, 0, InetAddress.getByAddress(new byte[]{127,0,0,1}));
    // accept gives up after five minutes with a SocketTimeoutException, an IOException that run
    // logs before looping back to check the running flag.
    mSocket.setSoTimeout(5*60*1000);
    mLocalPort = mSocket.getLocalPort();
    mServer = new Thread(this);
  }

  public int getListeningPort()
  {
    return mLocalPort;
  }

  public void setLspInfo(LspInfo info)
  {
    mInfo = info;
  }
  
  public void start()
  {
    mServer.start();
  }

  public synchronized void stop()
  {
    // Clearing the flag, interrupting and closing the socket together make the accept loop exit,
    // since a closed ServerSocket makes a blocked accept throw.
    mRunning = false;

    // stop the thread
    mServer.interrupt();

    // close the socket so that run() returns
    safeCloseServerSocket(mSocket);

    // close all remaining connections
    for (RequestProcessor c : connections)
      c.abort();
    connections.clear();
  }

  @Override
  public void onRequestComplete(RequestProcessor request)
  {
    connections.remove(request);
  }

  public synchronized boolean isRunning()
  {
    return mRunning;
  }

  private synchronized void setRunning(boolean running)
  {
    mRunning = running;
  }

  @Override
  public void run()
  {
    Logger.d(TAG, "Starting up...");
    setRunning(true);

    while (isRunning() && !Thread.interrupted())
    {
      Socket client;
      try
      {
        client = mSocket.accept();
        if (client == null)
          continue;		// go back to checking running

        Logger.d(TAG, "socket connected");
        RequestProcessor processor = null;
        String[] request = readRequest(client);
        if(request != null){
    	  // The path is split after its leading slash is removed, e.g. "GET /C1/3/seg0.ts" gives
    	  // three parts and is served as a file, while "GET /C1/3" gives two and is served as a
    	  // key.
    	  if(request.length == 3) {
    		  processor = new RequestFileProcessor(this, client, request);
    		  connections.add(processor);
    		  processor.exec();
    	  } else if(request.length == 2)
	          {
	              // The processor receives mInfo as it is at this moment, so setLspInfo must be
	              // called before the player asks for a key.
	              processor = new RequestKeyProcessor(this, client, request, mInfo);
	              connections.add(processor);
	              processor.exec();
	          } else {
	              client.close();
	          }
        } else {
        	client.close();
        }
      }
      catch (IOException e)
      {
        Logger.printStackTrace(TAG, e);
      }
    }
    // Runs stop again on the way out so workers are aborted and the socket is closed even when the
    // loop ends by interrupt.
    stop();
    Logger.d(TAG, "Shutting down...");
  }

  /**
   * Reads header lines until one is "User-Agent:" followed by a word starting with
   * HttpUserAgent(), or until a blank line or end of stream; it returns false only when such a
   * header was found.
   */
  private boolean invalidRequest(BufferedReader reader) throws IOException
  {
	  boolean result = true, cond1 = false, cond2 =false;
	  String line = null;
	  do {
		  line = reader.readLine();
		  if(line != null && line.length() > 0) {
			  String[] words = line.split(" ");
			  // The line is split on single spaces, so only the first word of the header value is
			  // compared with the prefix.
			  cond1 = words[0].equals("User-Agent:");
			  cond2 = cond1 && words[1].startsWith(HttpUserAgent());
		  } else break;
	  } while(!(cond1 && cond2));
	  result = (!(cond1&&cond2));
	  return result;
  }

  private String[] readRequest(Socket client)
  {
    String request = null;
    String[] path = null;
    try
    {
      InputStream is = client.getInputStream();
      // The reader is left open; closing it would close the socket input stream and with it the
      // client socket that the worker still writes to.
      BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);

      request = reader.readLine();
      if (request == null)	// connection was opened, but no request was sent
      {
        Logger.i(TAG, "Proxy client closed connection without a request.");
        return path;
      }
      if(invalidRequest(reader)){
    	  Logger.d(TAG, "Invalid Request!!!.");
    	  return path;
      }

    }
    catch (IOException e)
    {
      Logger.e(TAG, "Error parsing request", e);
      return path;
    }

    StringTokenizer st = new StringTokenizer(request);
    String method = st.nextToken();
    // The method token is tested with contains, not equals, so any method containing "GET" passes.
    if(!method.contains("GET")) return path;
    String uri = st.nextToken();
    // Removing the leading "/" keeps split from producing an empty first element, e.g. "/C1/3"
    // becomes ["C1", "3"].
    uri = uri.substring(1);	//remove first "/" letter
    Logger.d(TAG, uri);
    path = uri.split("/");
    return path;
  }

  private void safeCloseServerSocket(ServerSocket socket)
  {
    try
    {
      socket.close();
    }
    catch (IOException e)
    {
      Logger.printStackTrace(TAG, e);
    }
  }
  
  public static String HttpUserAgent()
  {
	  // Formats to "mLearning/phone/59", the prefix a client's User-Agent must start with.
	  return String.format("mLearning/%s/%d", "phone", 59);
  }
}
