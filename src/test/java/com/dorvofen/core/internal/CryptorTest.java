/*
 * Checks Cryptor's two halves: hash as a keyed digest in lowercase hex against a known vector, and
 * encrypt with decrypt as a round trip whose failures come back as null instead of an exception.
 */
package com.dorvofen.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptorTest {

    private final Cryptor mCryptor = new Cryptor();

    @Test
    public void hashIsHmacSha256InLowercaseHex() throws Exception {
        // RFC 4231, test case 2
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                mCryptor.hash("what do ya want for nothing?", "Jefe"));
    }

    @Test
    public void encryptRoundTripsAndFailsWithOtherKeyOrText() {
        // The non-ASCII character checks that the text encoding survives the round trip.
        String json = "{\"name\":\"caf\u00e9\",\"n\":1}";
        String encrypted = mCryptor.encrypt(json, "demo-encryption-key");
        assertNotEquals(json, encrypted);
        // a fresh IV every time
        assertNotEquals(encrypted, mCryptor.encrypt(json, "demo-encryption-key"));
        assertEquals(json, mCryptor.decrypt(encrypted, "demo-encryption-key"));
        // A wrong key, text that is not Base64 at all, and a short well-formed Base64 string each
        // make decrypt return null.
        assertNull(mCryptor.decrypt(encrypted, "another-key"));
        assertNull(mCryptor.decrypt("not base64 !", "demo-encryption-key"));
        assertNull(mCryptor.decrypt("AAAA", "demo-encryption-key"));
    }
}
