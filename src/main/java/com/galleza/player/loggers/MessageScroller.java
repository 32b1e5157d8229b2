/*
 * Keeps a rolling window of the newest HTML lines for an overlay view. append wraps the text in a
 * colored font tag and drops the oldest line once maxLines is reached. toString joins the lines
 * and clears the dirty flag, so callers check isDirty and publish only after new lines arrive.
 */
package com.galleza.player.loggers;

import java.util.ArrayList;

public class MessageScroller {
    /**
     * The leading <br/> puts each joined line on its own row. The message is inserted as is.
     */
    private static final String FORMAT_MESSAGE = "<br/><font color='#%s'>%s</font>";
    private boolean dirty = false;
    private final StringBuilder builder = new StringBuilder();
    private final ArrayList<String> messages;
    private final int maxLines;

    public MessageScroller(int maxLines){
        messages = new ArrayList<>(maxLines);
        this.maxLines = maxLines;
    }

    public void append(String message, String color){
        append(String.format(FORMAT_MESSAGE, color, message));
    }

    public void append(String message){
        // With maxLines 50, the 51st append removes index 0 first.
        if (messages.size() >= maxLines){
            messages.remove(0);
        }
        messages.add(message);
        dirty = true;
    }

    @Override
    public String toString() {
        // The builder is reused, so it is reset before each join.
        builder.setLength(0);
        for (final String message : messages) {
            builder.append(message);
        }
        dirty = false;
        return builder.toString();
    }

    public boolean isDirty() {
        return dirty;
    }
}
