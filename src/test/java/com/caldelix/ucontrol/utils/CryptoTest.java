/*
 * Checks Crypto with a key and IV cut from SHA-1 digests: a 32-byte message encrypts to 48 bytes
 * and decrypts back with the same key and IV, a different key does not return the original, and a
 * ciphertext cut to 40 bytes throws.
 */
package com.caldelix.ucontrol.utils;

import org.junit.Test;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

public class CryptoTest {

    @Test
    public void aMessageBecomes48BytesAndOnlyTheSameKeyReadsIt() throws Exception {
        // SHA-1 gives 20 bytes; both key and IV keep the first 16.
        byte[] key = Arrays.copyOf(CryptographicUtils.hashSHA1("secret".getBytes("UTF-8")), 16);
        byte[] iv = Arrays.copyOf(CryptographicUtils.hashSHA1(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}), 16);
        byte[] message = new byte[32];
        message[0] = message[1] = 16;
        message[7] = 42;

        byte[] encrypted = new Crypto(key, iv).encrypt(message);
        assertEquals(48, encrypted.length);
        assertNotEquals(message[7], encrypted[7]);
        assertArrayEquals(message, new Crypto(key, iv).decrypt(encrypted));

        byte[] otherKey = key.clone();
        otherKey[0]++;
        // A wrong key may either throw or yield other bytes; both pass, only the original message
        // fails.
        try {
            byte[] wrong = new Crypto(otherKey, iv).decrypt(encrypted);
            assertNotEquals(Arrays.toString(message), Arrays.toString(wrong));
        } catch (GeneralSecurityException e) {
            // the padding did not check out: the usual outcome of a wrong key
        }
        try {
            new Crypto(key, iv).decrypt(Arrays.copyOf(encrypted, 40));
            fail("a cut message decrypted");
        } catch (GeneralSecurityException e) {
            // expected
        }
    }
}
