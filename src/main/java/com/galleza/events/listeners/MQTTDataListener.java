/*
 * Callback contract whose implementers receive each notice as a string.
 */
package com.galleza.events.listeners;

public interface MQTTDataListener {
    void receivedNotice(final String msg);
}
