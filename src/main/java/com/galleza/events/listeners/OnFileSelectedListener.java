/*
 * Callback contract reporting a selected file's relative URL and full path.
 */
package com.galleza.events.listeners;

public interface OnFileSelectedListener {
    void onSelected(String relativeUrl, String fullPath);
}
