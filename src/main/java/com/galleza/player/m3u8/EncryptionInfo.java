/*
 * Exposes the key URI and the method string for an encrypted playlist entry.
 */
package com.galleza.player.m3u8;

import java.net.URI;

public interface EncryptionInfo {

    URI getURI();

    String getMethod();
}
