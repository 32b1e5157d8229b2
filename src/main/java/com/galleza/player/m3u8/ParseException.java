package com.galleza.player.m3u8;

/**
 * A playlist text that is not a valid m3u8 playlist.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
