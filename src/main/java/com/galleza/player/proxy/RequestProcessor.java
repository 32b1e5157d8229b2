/*
 * Base for per-connection workers. exec runs processRequest on a new daemon thread, and abort
 * clears a synchronized flag that subclasses poll through isRunning. The listener is notified in
 * finally whether processing finished, failed with an IOException, or was skipped.
 */
package com.galleza.player.proxy;

import com.galleza.mlearning.helper.Logger;

import java.io.IOException;

public abstract class RequestProcessor implements Runnable
{
  private boolean mRunning = true;
  protected final RequestListener requestListener;
  public RequestProcessor(RequestListener listener)
  {
    requestListener = listener;
  }

  protected synchronized boolean isRunning()
  {
    return mRunning;
  }
  public void exec()
  {
    Thread t = new Thread(this);
    // As a daemon, the worker thread does not keep the process alive on its own.
    t.setDaemon(true);
    t.start();
  }
  
  @Override
  public void run()
  {
    try
    {
      // A worker aborted before its thread starts skips processing but still reports completion.
      if (!isRunning())
        return;
      processRequest();
    }
    catch (IOException e)
    {
      Logger.printStackTrace(e);
    }
    finally
    {
      requestListener.onRequestComplete(this);
    }
  }
  
  public synchronized void abort()
  {
    mRunning = false;
  }
  
  protected abstract void processRequest() throws IOException;
}
