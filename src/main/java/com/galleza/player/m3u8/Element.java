/*
 * Describes one playlist entry: its title, URI, duration, program date, whether it is media or a
 * nested playlist, and optional encryption and variant details.
 */
package com.galleza.player.m3u8;

import java.net.URI;

public interface Element {

    String getTitle();

    URI getURI();

	int getDuration();

	long getProgramDate();

    boolean isMedia();

    boolean isPlayList();

    boolean isEncrypted();

    EncryptionInfo getEncryptionInfo();

    PlaylistInfo getPlayListInfo();

}
