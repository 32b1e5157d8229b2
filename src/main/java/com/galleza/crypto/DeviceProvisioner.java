/*
 * Turns two hex values into stored per-user secrets and later recovers the HLS and message keys
 * and IVs from them. provision decrypts deviceId and deviceExtId with keys built from the user
 * name and a time string. It then re-encrypts both under the key from getDeviceKeySpecForUser and
 * saves them as hex in a private per-user SharedPreferences file. init decrypts them again and
 * splits their characters into the four arrays that the getters return.
 */
package com.galleza.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import com.galleza.mlearning.helper.Logger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class to manage Device Provisioning, and Generate Master Keys
 */
public class DeviceProvisioner {

	public static final String TAG = "DeviceProvisioner";
	/**
	 * One preferences file per user, named by inserting the user name into this pattern.
	 */
	private static final String CONFIG_FILE_FORMAT = "Galleza_%s_device.config";

	private byte[] hlsIv = null;
	private byte[] hlsKey = null;
	private byte[] mesIv = null;
	private byte[] mesKey = null;
	
	final Context context;
	
	private final SharedPreferences getSharedPreference(final String userName) {
		String cfgFile = String.format(CONFIG_FILE_FORMAT, userName);
		return context.getSharedPreferences(cfgFile, Context.MODE_PRIVATE);
	}
	
	public DeviceProvisioner(Context context) {
		this.context = context;
	}
	
	public boolean isNotProvisionedForUser(final String userName) {
		SharedPreferences pref = getSharedPreference(userName);
		String hkmi_crypt = pref.getString("deviceId", "");
		// getString falls back to "" for an absent entry, so a missing entry and an empty one both
		// count as not provisioned.
		if (hkmi_crypt.length() == 0) return true;
		String mkhi_crypt = pref.getString("deviceExtId", "");
		if (mkhi_crypt.length() == 0) return true;
		//There's stored data
		return false;
	}
	
	/**
	 *
	 * @return true if it's successful, false if not.
	 */
	public boolean provision(final String userName, String time13digits, String deviceId, String deviceExtId) {
		try {
			// Doubling the name lets a short name still yield six characters: "abcd" gives
			// "abcdabcd" and the slug "cdabcd". A name under three characters makes substring
			// throw, which this method does not catch.
			String userNameFix = (userName+userName);
			String slug = userNameFix.substring(userNameFix.length() - 6);
			// Takes characters 3 to 12 of the time string, ten in all, so time13digits must have
			// at least 13 characters.
			String nounce = time13digits.substring(3,13);
			Cipher aesCipher = Cipher.getInstance(AESEngine.AES_CBC_PKCS5Padding);
			IvParameterSpec iv = new IvParameterSpec(new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0});
			
			//Key Slug - TimeStamp
			String hkmi_k =String.format("%s%s",slug,nounce);

            // The six-character slug plus the ten-character nounce make 16 characters, which as
            // ASCII are 16 UTF-8 bytes, an AES-128 key.
            SecretKeySpec secretKeySpec = new SecretKeySpec(hkmi_k.getBytes("UTF-8"), "AES");
			aesCipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);
			// deviceId is hex text; it is decoded to bytes and CBC-decrypted, and bad padding or a
			// wrong length ends the method here with false.
			byte[] hkmi = aesCipher.doFinal(MessageDigestEngine.hex2Bytes(deviceId));
			
			//Key TimeStamp - Slug
			String mkhi_k =String.format("%s%s",nounce,slug);
            SecretKeySpec secretKeySpec2 = new SecretKeySpec(mkhi_k.getBytes("UTF-8"), "AES");
			aesCipher.init(Cipher.DECRYPT_MODE, secretKeySpec2, iv);
			byte[] mkhi  = aesCipher.doFinal(MessageDigestEngine.hex2Bytes(deviceExtId));
			
			SecretKeySpec secretKeySpec3 = getDeviceKeySpecForUser(slug);
			aesCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec3, iv);
			byte[] hkmi_crypt = aesCipher.doFinal(hkmi);
			// doFinal resets the cipher to its state after init, so this second call uses the same
			// device key and IV as the first.
			byte[] mkhi_crypt = aesCipher.doFinal(mkhi);  
			
			SharedPreferences.Editor editor = getSharedPreference(userName).edit();
			
			editor.putString("deviceId",MessageDigestEngine.bytes2Hex(hkmi_crypt));
			editor.putString("deviceExtId",MessageDigestEngine.bytes2Hex(mkhi_crypt));
			
			editor.commit();
			
		} catch (NoSuchAlgorithmException e) {
			Logger.printStackTrace(e);
			return false;
		} catch (NoSuchPaddingException e) {
			Logger.printStackTrace(e);
			return false;
		} catch (InvalidKeyException e) {
			Logger.printStackTrace(e);
			return false;
		} catch (IllegalBlockSizeException e) {
			Logger.printStackTrace(e);
			return false;
		} catch (BadPaddingException e) {
			Logger.printStackTrace(e);
			return false;
		} catch (UnsupportedEncodingException e) {
			Logger.printStackTrace(e);
			return false;
		} catch (InvalidAlgorithmParameterException e) {
			Logger.printStackTrace(e);
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * Inits HLS and message keys and IVs from the stored device data
	 *
	 */
	public boolean init(final String userName) {
		try {
			if (isNotProvisionedForUser(userName)) return false;
			String userNameFix = (userName+userName);
			// Same slug rule as provision; here a short name makes substring throw, and the final
			// catch turns that into false.
			String slug = userNameFix.substring(userNameFix.length() - 6);
			
			SecretKeySpec secretKeySpec = getDeviceKeySpecForUser(slug);

			Cipher aesCipher = Cipher.getInstance(AESEngine.AES_CBC_PKCS5Padding);
			IvParameterSpec iv = new IvParameterSpec(new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0});
			aesCipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);
			
			SharedPreferences pref = getSharedPreference(userName);
			String hkmi_crypt = pref.getString("deviceId", "");
			String mkhi_crypt = pref.getString("deviceExtId", "");
			byte[] hkmi_b = aesCipher.doFinal(MessageDigestEngine.hex2Bytes(hkmi_crypt));
			byte[] mkhi_b = aesCipher.doFinal(MessageDigestEngine.hex2Bytes(mkhi_crypt));
            // The bytes become text in the platform default charset; the loop below splits these
            // strings, and hex2Bytes later reads the parts as hex.
            String hkmi =  new String(hkmi_b);
            String mkhi =  new String(mkhi_b);
			
			int len = hkmi.length();
			StringBuilder hkb = new StringBuilder(len/2);
			StringBuilder hib = new StringBuilder(len/2);
			StringBuilder mkb = new StringBuilder(len/2);
			StringBuilder mib = new StringBuilder(len/2);
			// i advances twice per pass, splitting each pair of characters: with hkmi "a1b2" and
			// mkhi "c3d4", hkb gets "ab", mib "12", mkb "cd" and hib "34". An odd length or a
			// shorter mkhi makes charAt throw, which is caught below.
			for(int i=0;i<len;i++) {
				hkb.append(hkmi.charAt(i));
				mkb.append(mkhi.charAt(i++));
				hib.append(mkhi.charAt(i));
				mib.append(hkmi.charAt(i));
			}
			
			hlsKey = MessageDigestEngine.hex2Bytes(hkb.toString());		
			hlsIv = MessageDigestEngine.hex2Bytes(hib.toString());
			mesKey = MessageDigestEngine.hex2Bytes(mkb.toString());
			mesIv = MessageDigestEngine.hex2Bytes(mib.toString());
			
		} catch (NoSuchAlgorithmException e) {
			Logger.printStackTrace(e);
			return false;
		} catch (NoSuchPaddingException e) {
			Logger.printStackTrace(e);
			return false;
		} catch (InvalidKeyException e) {
			Logger.printStackTrace(e);
			return false;
		} catch (IllegalBlockSizeException e) {
			Logger.printStackTrace(e);
			return false;
		} catch (BadPaddingException e) {
			Logger.printStackTrace(e);
			return false;
		} catch (InvalidAlgorithmParameterException e) {
			Logger.printStackTrace(e);
			return false;
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return false;
		}
		return true;

	}

	/**
	 * Six characters of the decimal form of Integer.MAX_VALUE are interleaved with the slug by
	 * MsgScrambler.Interleave, and the MessageDigestEngine.md5 result of that string is used as
	 * the AES key.
	 */
	public SecretKeySpec getDeviceKeySpecForUser(String slug) {
		final String localNounce = String.valueOf(Integer.MAX_VALUE).substring(2,8);
		String localKey = MsgScrambler.Interleave(slug,localNounce);
		byte[] masterKey = MessageDigestEngine.md5(localKey);
		return new SecretKeySpec(masterKey, "AES");
	}

	
	/**
	 * These getters return the stored arrays themselves, each null until init succeeds.
	 */
	public byte[] getHlsIV() {
		return hlsIv;
	}

	public byte[] getHlsKEY() {
		return hlsKey;
	}
	
	public byte[] getMesIV() {
		return mesIv;
	}

	public byte[] getMesKEY() {
		return mesKey;
	}


}
