/*
 * Adds and removes block padding on byte arrays for a given block length.
 */
package com.galleza.crypto;

public interface CryptoPadding {

    byte[] addPadding(byte[] data, int blockLength);

    byte[] removePadding(byte[] data, int blockLength);

}
