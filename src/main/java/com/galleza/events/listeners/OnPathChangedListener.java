/*
 * Callback contract reporting a new path string to a listener.
 */
package com.galleza.events.listeners;

public interface OnPathChangedListener {
    void onChanged(String path);
}
