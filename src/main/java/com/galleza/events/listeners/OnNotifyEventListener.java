/*
 * Callback contract delivering an untyped result object to a listener.
 */
package com.galleza.events.listeners;

public interface OnNotifyEventListener {
    void onNotify(Object result);
}
