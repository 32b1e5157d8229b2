/*
 * Wraps one javax.crypto Cipher, built from a caller-chosen transformation, together with a fixed
 * AES key and IV. It decrypts files, byte arrays and Base64 text and encrypts byte arrays. Every
 * operation calls init on the shared cipher with the same key and IV before using it, so calls may
 * come in any order, but each one replaces the mode set by the last. The in-memory methods log
 * cryptographic failures and return null, while decryptFileTo and getDecryptionCipher pass checked
 * exceptions to the caller.
 */
package com.galleza.crypto;

import com.galleza.mlearning.helper.EncodingUtils;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES Engine
 */

public class AESEngine {

    /**
     * Not final because it is assigned inside the try; if the transformation lookup fails, it
     * stays null.
     */
    private Cipher aesCipher;
    private final SecretKey secretKey;
    private final IvParameterSpec ivParameterSpec;

    public static final String TAG = "AESEngine";
    static final String CIPHER_ALGORITHM = "AES";

    private static String MESSAGEDIGEST_ALGORITHM ="MD5";

    public static final String AES_CTR_NoPadding = "AES/CTR/NoPadding";
    public static final String AES_CBC_PKCS5Padding = "AES/CBC/PKCS5Padding";
    public static final String AES_CBC_PKCS7Padding = "AES/CBC/PKCS7Padding";


    public AESEngine(String transformation, byte[] keyEncapsulation, byte[] iv) throws UnsupportedEncodingException {
        try {
            aesCipher = Cipher.getInstance(transformation);
        } catch (NoSuchAlgorithmException e) {
            Logger.e(TAG, "No such algorithm AES", e);
        } catch (NoSuchPaddingException e) {
            Logger.e(TAG, "No such padding PKCS5", e);
        }
        // The key bytes are used as given; AES accepts 16, 24 or 32 of them, and other lengths
        // fail later at init with InvalidKeyException.
        secretKey = new SecretKeySpec(keyEncapsulation,CIPHER_ALGORITHM);
        // In CBC and CTR modes the IV must match the 16-byte AES block, or init throws
        // InvalidAlgorithmParameterException.
        ivParameterSpec = new IvParameterSpec(iv);
    }

    /**
     * Hands out the shared cipher already set for decryption; a later call to any other method
     * here re-inits that same object.
     */
    public Cipher getDecryptionCipher() throws InvalidKeyException, InvalidAlgorithmParameterException{
        aesCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        return aesCipher;
    }

    /**
     * Streams the decryption of file into outfile after skipping skipbytes bytes of input, and
     * closes both streams in the finally block even on failure.
     */
    public void decryptFileTo(String file, String outfile, long skipbytes) throws IOException, InvalidKeyException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        aesCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(new File(file)));
            out = new BufferedOutputStream(new FileOutputStream(new File(outfile)));
            in.skip(skipbytes);

            int numr;

            // For AES the block size is 16, so input is read 80 bytes at a time, and
            // getOutputSize(80) sizes a buffer large enough for any update on such a chunk.
            int inBlockSize = aesCipher.getBlockSize() * 5;
            int outBlockSize = aesCipher.getOutputSize(inBlockSize);

            byte[] inblock = new byte[inBlockSize];
            byte[] outblock = new byte[outBlockSize];

            while ((numr = in.read(inblock, 0, inBlockSize)) != -1) {
                // update may return fewer bytes than it read, or none, because the cipher holds
                // back partial blocks and, when padded, the last block until doFinal.
                int outL = aesCipher.update(inblock, 0, numr, outblock, 0);
                if (outL > 0)
                    out.write(outblock, 0, outL);
            }

            // doFinal writes out the held-back bytes; in padded modes it also checks and strips
            // the padding, throwing BadPaddingException if the padding does not match.
            numr = aesCipher.doFinal(outblock, 0);
            if (numr > 0)
                out.write(outblock, 0, numr);

            out.flush();
        } finally {
            IOHelper.safeClose(out);
            IOHelper.safeClose(in);
        }
    }

    /**
     * Decrypt with AES binary key and iv
     * @param cipherData The byte array containing the encrypted message
     * @return The message in clear
     */
    public String decrypt(byte[] cipherData) {
        try{
            aesCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        } catch(InvalidKeyException ike) {
            Logger.e(TAG, "Invalid key", ike);
            return null;
        } catch(InvalidAlgorithmParameterException iape) {
            Logger.e(TAG, "Invalid algorithm AES", iape);
            return null;
        }
        byte[] decrypted;
        try {
            decrypted = aesCipher.doFinal(cipherData);
        } catch (IllegalBlockSizeException ibse) {
            Logger.e(TAG, "Illegal block size", ibse);
            return null;
        } catch (BadPaddingException bpe) {
            Logger.e(TAG, "Bad padding", bpe);
            return null;
        }
        return EncodingUtils.getString(decrypted, "UTF-8");
    }

    /**
     * Decrypt a message encoded as Base64 with AES binary key and iv
     * @param cipherText The cipher text encoded as Base64
     * @return The message in clear
     */
    public byte[] decryptFromBase64(String cipherText) {
        // Uses the same flags as encryptAsBase64, so text produced there decodes here.
        byte[] cipherData = android.util.Base64.decode(cipherText, android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
        try{
            aesCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        } catch(InvalidKeyException ike) {
            Logger.e(TAG, "Invalid key", ike);
            return null;
        } catch(InvalidAlgorithmParameterException iape) {
            Logger.e(TAG, "Invalid algorithm AES", iape);
            return null;
        }
        // Unlike decrypt, a doFinal failure falls through with decrypted still null, so both
        // failure paths return null.
        byte[] decrypted = null;
        try{
            decrypted = aesCipher.doFinal(cipherData);
        } catch(IllegalBlockSizeException ibse) {
            Logger.e(TAG, "Illegal block size", ibse);
        } catch(BadPaddingException bpe) {
            Logger.e(TAG, "Bad padding", bpe);
        }
        return decrypted;
    }

    /**
     * Returns the decrypted bytes as uppercase hex, two characters per byte, or null if anything
     * in decoding or decryption throws.
     */
    public String decryptFrom64to16(String cipherText) {
        String res = null;
        byte[] cipherData = android.util.Base64.decode(cipherText, android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
        try {
            aesCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            byte[] decrypted = aesCipher.doFinal(cipherData);

            StringBuilder sb = new StringBuilder(decrypted.length * 2);
            Formatter f = new Formatter(sb);
            for (byte b : decrypted) {
                // %02X on a byte prints its unsigned value zero-padded, so the bytes {0x0A, -1}
                // become "0AFF".
                f.format("%02X", b);
            }
            // The Formatter writes into sb, so its toString returns the whole hex string.
            res = f.toString();
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return res;
    }


    /**
     * Encrypt a message using AES binary key and iv.
     * @param clearData The message in clear
     * @return The encrypted message encoded in Base64
     */
    public String encryptAsBase64(byte[] clearData) {
        // Uses NO_WRAP and NO_PADDING, so the result is a single line with no trailing '='
        // characters.
        return android.util.Base64.encodeToString(encrypt(clearData), android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
    }

    /**
     * Encrypt a message using AES binary key and iv.
     * @param clearData The message in clear
     * @return The encrypted message as an ASCII string
     */
    public String encryptAsAscii(byte[] clearData) {
        byte[] encrypted = encrypt(clearData);
        return EncodingUtils.getAsciiString(encrypted);
    }

    /**
     * Encrypt a message using AES binary key and iv.
     * @param clearData The message in clear
     * @return The encrypted message, or null on error
     */
    public byte[] encrypt(byte[] clearData) {
        // Re-inits the shared cipher for encryption, replacing any decryption setup left by an
        // earlier call.
        try{
            aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
        } catch(InvalidKeyException ike) {
            Logger.e(TAG, "Invalid key", ike);
            return null;
        } catch(InvalidAlgorithmParameterException iape) {
            Logger.e(TAG, "Invalid algorithm AES", iape);
            return null;
        }
        // A doFinal failure is logged and leaves encrypted null, which is what the caller
        // receives.
        byte[] encrypted = null;
        try{
            encrypted = aesCipher.doFinal(clearData);
        } catch(IllegalBlockSizeException ibse) {
            Logger.e(TAG, "Illegal block size", ibse);
        } catch(BadPaddingException bpe) {
            Logger.e(TAG, "Bad padding", bpe);
        }
        return encrypted;
    }
}
