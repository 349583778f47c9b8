/*
 * Checks EncryptUtils' request signing, its AES-GCM sealing and its hash output against values
 * computed independently.
 */
package com.fenvabex.fcm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class EncryptUtilsTest {

    private final EncryptUtils utils = EncryptUtils.INSTANCE;

    @Test
    public void paramSignSortsKeysAndSkipsEmptyValues() {
        // LinkedHashMap keeps b before c. The expected input shows how the signature is built:
        // secret s, then the pairs sorted by key (a1 from query, b2), with the empty c dropped,
        // then the body {}.
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("b", "2");
        headers.put("c", "");
        Map<String, String> query = Map.of("a", "1");
        assertEquals(utils.sha256Hash("sa1b2{}"), utils.paramSign(headers, query, "{}", "s"));
    }

    @Test
    public void aesEncryptDecryptsBackWithTheKey() throws Exception {
        String key = "000102030405060708090a0b0c0d0e0f";
        String sealed = utils.aesEncrypt("{\"ai\":\"1\"}", key);
        // Two seals of the same text differ. Each one starts with the 12-byte IV that the manual
        // decrypt below reads.
        assertNotEquals(sealed, utils.aesEncrypt("{\"ai\":\"1\"}", key));
        byte[] bytes = Base64.decode(sealed, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Decrypts with the standard cipher: bytes 0 to 11 are the IV, and the rest is ciphertext
        // carrying a 128-bit tag.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HexFormat.of().parseHex(key), "AES"),
                new GCMParameterSpec(128, bytes, 0, 12));
        byte[] plain = cipher.doFinal(Arrays.copyOfRange(bytes, 12, bytes.length));
        assertEquals("{\"ai\":\"1\"}", new String(plain, StandardCharsets.UTF_8));
        // A key that is not hex yields an empty string rather than an exception.
        assertEquals("", utils.aesEncrypt("x", "not hex"));
    }

    @Test
    public void hashesAreLowerCaseHex() {
        // Known digests of "abc", expected as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", utils.md5Hash("abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", utils.sha256Hash("abc"));
    }
}
