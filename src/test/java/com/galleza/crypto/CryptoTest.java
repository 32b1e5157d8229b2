/*
 * Robolectric tests of the login crypto: one checks MsgScrambler against digests computed here and
 * interleaved by alternate, the other logs a member in against the test backend and proves that
 * the keys DeviceProvisioner stored decrypt what the server sends.
 */
package com.galleza.crypto;

import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.mlearning.TestBackend;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.net.UrlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    /** The login proof: the time mixed into its MD5, and the time's SHA-256 mixed with the password hash. */
    @Test
    public void scrambleAlternatesTheDigestsAsDocumented() throws Exception {
        String time = "1393571362671";
        String password = hex("SHA-256", "pass1234");

        MsgScrambler.MessageHolder holder = MsgScrambler.scramble(time, password);

        // MD5 hex has 32 chars; its first 27 interleaved with the 13-digit time give 13 pairs plus
        // 14 leftover MD5 chars, 40 in all.
        assertEquals(alternate(hex("MD5", time).substring(0, 27), time), holder.Scrambled);
        assertEquals(40, holder.Scrambled.length());
        // The time's SHA-256 and the password hash are both 64 hex chars, so the interleaving is
        // 128 chars: the first 64 form the key, the rest the IV.
        String keyIv = alternate(hex("SHA-256", time), password);
        assertEquals(keyIv.substring(0, 64), holder.Key);
        assertEquals(keyIv.substring(64), holder.IV);
    }

    /** The keys the login provisions are stored wrapped; read back, the MES key opens what the server wraps with it. */
    @Test
    public void theKeysProvisionedAtLoginReadBackAsTheServers() throws Exception {
        TestBackend.useServer();
        TestBackend.loginMember();
        DeviceProvisioner stored = new DeviceProvisioner(RuntimeEnvironment.getApplication());
        // init must succeed for the stored keys read below to exist.
        assertTrue(stored.init(TestBackend.MEMBER));

        LectureListItem lecture = new LectureListItem();
        lecture.OpenCrsCode = "O2401";
        lecture.CrsCode = "0101A";
        SectionListItem section = new SectionListItem();
        section.SecNo = 1;
        String reply = new String(get(UrlHelper.downloadKey(BaseScreen.getServerURL(), lecture, section,
                BaseScreen.getDefaultMsg())), StandardCharsets.UTF_8);
        // The regex keeps only the text between CDATA[ and ]], which is Base64 of the content key
        // wrapped with the stored MES key and IV.
        byte[] contentKey = aes(stored.getMesKEY(), stored.getMesIV(),
                Base64.getDecoder().decode(reply.replaceAll("(?s).*CDATA\\[(.*?)]].*", "$1")));
        // The segment is decrypted with the unwrapped content key; a wrong key would fail on
        // padding or give a wrong first byte.
        byte[] segment = aes(contentKey, new byte[16], get(BaseScreen.getServerURL() + "seg/0101A_1_0.ts"));
        assertEquals(0x47, segment[0]); // an MPEG-TS packet
        // 16 bytes is the size of an AES-128 key.
        assertEquals(16, stored.getHlsKEY().length);
    }

    /**
     * Interleaves char by char and appends what remains of the longer string, so "abc" and "12"
     * give "a1b2c".
     */
    private static String alternate(String first, String second) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.max(first.length(), second.length()); i++) {
            if (i < first.length()) sb.append(first.charAt(i));
            if (i < second.length()) sb.append(second.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Lowercase hex with two digits per byte, so MD5 gives 32 chars and SHA-256 gives 64.
     */
    private static String hex(String algorithm, String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] aes(byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // doFinal throws on bad padding, so a wrong key usually fails the test with an exception
        // rather than an assertion.
        return cipher.doFinal(data);
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
