/*
 * Exposes the program id, bandwidth and codecs string of a variant playlist entry.
 */
package com.galleza.player.m3u8;

public interface PlaylistInfo {

    int getProgramId();

    int getBandWitdh();

    String getCodecs();
}
