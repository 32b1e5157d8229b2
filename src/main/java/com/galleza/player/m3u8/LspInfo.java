/*
 * Holds one lecture's playback data: user id, course code, section number, playlist text and two
 * secret strings, plus the encryption type chosen by the constructor. The two-string constructor
 * and the MES constructor store the strings in swapped fields depending on whether the playlist
 * length is even, and getKey and getNounce apply the same parity test to read them back. The AES
 * constructor encrypts a random 16-byte value and 16 bytes from the supplied stream with the
 * device-provisioned HLS key and IV, and getKeyBytes decrypts the second of these back to raw
 * bytes. The getPlaylist overloads rewrite loopback addresses only for AES content.
 */
package com.galleza.player.m3u8;

import com.galleza.crypto.AESEngine;
import com.galleza.crypto.DeviceProvisioner;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.helper.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

public class LspInfo {
	public static final int ENCRYPTION_NONE = 0;
	public static final int ENCRYPTION_AES = 1;
	public static final int ENCRYPTION_MES = 2;
	private String mKey = null;
	private final String mUserId;
	private final String mCrsCode;
	private final int mSecNo;
	private final String mPlaylist;
	private final int mEncryptionType;
	private final String mNounce;
	public final String getUserId() {
		return mUserId;
	}
	public String getCrsCode() {
		return mCrsCode;
	}
	public int getSecNo() {
        return mSecNo;
    }
	public String getPlaylist() {
		return mPlaylist;
	}
	public String getPlaylist(String keyUrl, String crsCode, int secNo) {
		if(mEncryptionType == ENCRYPTION_AES)
			return mPlaylist.replace("http://127.0.0.1/" + crsCode +"/" + secNo, keyUrl);
		else return mPlaylist;
	}
	public String getPlaylist(int port) {
		if(mEncryptionType == ENCRYPTION_AES)
			return mPlaylist.replace("127.0.0.1", "127.0.0.1:"+port);
		else return mPlaylist;
	}
	public int getEncryptionType() {
		return mEncryptionType;
	}
	
	public final String getNounce() {
		// With an even playlist length this reads mNounce and with an odd one mKey, which is the
		// reverse of the swap in the seven-argument constructor, so it returns the nounce argument
		// either way.
		return (mPlaylist.length() % 2) == 0? mNounce:mKey;
	}
	public LspInfo(final String userId, final String crsCode, final int secNo, final int encryptionType, final String playlist,
			final String key, final String nounce) {
		mUserId = userId;
		mCrsCode = crsCode;
		mSecNo = secNo;
		mPlaylist = playlist;
		// Parity of the playlist length picks which field receives which argument; both getters
		// repeat this test, so the playlist text must not change after construction.
		boolean q = (playlist.length() % 2) == 0;
		mKey = q?key:nounce;
		mNounce = !q?key:nounce;
		mEncryptionType = encryptionType;
	}
	public LspInfo(final String userId, final String crsCode, final int secNo, final String playList){
		mUserId = userId;
		mCrsCode = crsCode;
		mSecNo = secNo;
		mPlaylist = playList;
		mKey = null;
		mNounce = null;
		mEncryptionType = ENCRYPTION_NONE;
	}
	public LspInfo(final String userId, final String crsCode, final int secNo, final String playList, final InputStream key) throws IOException{
		mUserId = userId;
		mCrsCode = crsCode;
		mSecNo = secNo;
		mPlaylist = playList;
		// mKey gets random bytes encrypted to Base64 and mNounce gets the stream's key, so
		// getKeyBytes, which reads mNounce, returns the streamed key.
		mKey = initInfo(getHoneybytes());
		mNounce = initInfo(key);
		mEncryptionType = ENCRYPTION_AES;
	}
	public LspInfo(final String userId, final String crsCode, final int secNo, final String playList, final String key) throws IOException{
		mUserId = userId;
		mCrsCode = crsCode;
		mSecNo = secNo;
		mPlaylist = playList;
		boolean b = (playList.length() % 2) == 0;
		String sig = getHoneyMes();
		mKey = (b)?key:sig;
		mNounce = (b)?sig:key;
		mEncryptionType = ENCRYPTION_MES;
	}
	public final String getKey(){
		// For the seven-argument and MES constructors this always yields the key argument; for the
		// AES constructor an even length yields the encrypted random value and an odd length the
		// encrypted stream key.
		return (mPlaylist.length() % 2) == 0?mKey:mNounce;
	}
	public final String getKeyMes(){
		return initInfoMes(getKey());
	}
	public final byte[] getKeyBytes(){
		byte[] result = null;
		try{
			final DeviceProvisioner p = AppInitialize.getProvisioner();
			AESEngine aes = new AESEngine("AES/CBC/PKCS5Padding", p.getHlsKEY(), p.getHlsIV());
			// mNounce must hold Base64 produced by initInfo with the same provisioned key and IV.
			result = aes.decryptFromBase64(mNounce);
		}catch(UnsupportedEncodingException e){
			// Only UnsupportedEncodingException falls back to 16 fresh random bytes; the result is
			// the same size as the fallback used elsewhere.
			result = getHoneybytes();
		}
		return result;
	}
	public final byte[] getHoneybytes()
	{
		// A new SecureRandom on each call gives different bytes every time, so two calls never
		// return a stable value.
		SecureRandom sr = new SecureRandom();

	    byte[] iv = new byte[16];
	    sr.nextBytes(iv);
	    return iv;
	}

	public final String getHoneyMes(){
		return null;
	}
	
	public String initInfo(InputStream stream) throws IOException
	{
	    int offset = 0;
	    int numRead = 0;
	    byte[] iv = new byte[16];
	    // read may return fewer bytes than asked, so the loop keeps filling until 16 bytes are in
	    // or the stream ends; on a short stream the remaining bytes stay zero.
	    while (offset < iv.length
	            && (numRead = stream.read(iv, offset, iv.length-offset)) != -1) {
	        offset += numRead;
	    }

	    return initInfo(iv);
	}
	public String initInfo(byte[] bytes) throws IOException
	{
		final DeviceProvisioner p = AppInitialize.getProvisioner();
		AESEngine aes = new AESEngine("AES/CBC/PKCS5Padding", p.getHlsKEY(), p.getHlsIV());
		return aes.encryptAsBase64(bytes);
	}
	
	private String initInfoMes(String key){
		String sig = null;
		try {
			DeviceProvisioner p = AppInitialize.getProvisioner();
			// Uses the MES key and IV with PKCS7 padding, unlike the HLS path which uses PKCS5.
			AESEngine aes = new AESEngine("AES/CBC/PKCS7Padding", p.getMesKEY(), p.getMesIV());
			sig = aes.decryptFrom64to16(key);
			if(sig == null){
				// A null from the decrypt and any exception both map to the literal "KEY_ERROR",
				// so callers must check for that string rather than null.
				sig = "KEY_ERROR";
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			sig = "KEY_ERROR";
		}
		return sig;
	}
}
