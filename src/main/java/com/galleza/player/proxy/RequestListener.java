/*
 * Callback through which a finished request processor tells its owner to drop it.
 */
package com.galleza.player.proxy;

public interface RequestListener
{
  public void onRequestComplete(RequestProcessor request);
}
