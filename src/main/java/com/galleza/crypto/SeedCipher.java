package com.galleza.crypto;

import com.galleza.mlearning.helper.Logger;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import java.util.Arrays;

/**
 * SEED-128 (ECB, PKCS#7 padding). The cipher text is handed out as Base64 text bytes, so that it
 * survives the String round trip of BaseScreen.EncryptSeed/DecryptSeed.
 */
public class SeedCipher {

    private static final int BASE64_FLAGS = android.util.Base64.NO_WRAP;

    /** @return the Base64 text (ASCII bytes) of the cipher text of <b>plain</b> */
    public byte[] encrypt(byte[] plain, byte[] key) {
        try {
            return android.util.Base64.encode(process(true, plain, key), BASE64_FLAGS);
        } catch (InvalidCipherTextException e) {
            Logger.printStackTrace(e);
            return new byte[0];
        }
    }

    /** @return the plain bytes of Base64 text <b>encoded</b>, or an empty array if its padding is bad */
    public byte[] decrypt(byte[] encoded, byte[] key) {
        try {
            return process(false, android.util.Base64.decode(encoded, BASE64_FLAGS), key);
        } catch (InvalidCipherTextException e) {
            Logger.printStackTrace(e);
            return new byte[0];
        }
    }

    private byte[] process(boolean encrypt, byte[] input, byte[] key) throws InvalidCipherTextException {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SEEDEngine(), new PKCS7Padding());
        cipher.init(encrypt, new KeyParameter(key));
        byte[] output = new byte[cipher.getOutputSize(input.length)];
        int length = cipher.processBytes(input, 0, input.length, output, 0);
        length += cipher.doFinal(output, length);
        return Arrays.copyOf(output, length);
    }
}
