/*
 * Pins down the rules in AppUtils: the ID-card check digit, the phone-number pattern, DES
 * encryption and decryption of the session token with "|" splitting, SHA-256 hex, and URL-safe
 * Base64. It also checks that OrderedJsonObject keeps key order and escapes quotes when written
 * out.
 */
package com.ixdario.authentication.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdario.authentication.gesture.OrderedJsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the registration screens and the session token rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsRulesTest {

    @Test
    public void idCardCheckDigitAndPhoneRule() {
        // A lowercase x as the check digit is accepted like an uppercase X.
        assertTrue(AppUtils.isValidIdCard("11010519491231002X"));
        assertTrue(AppUtils.isValidIdCard("11010519491231002x"));
        // A valid number whose check digit is a plain digit; the next line changes only that
        // digit.
        assertTrue(AppUtils.isValidIdCard("440524188001010014"));
        assertFalse(AppUtils.isValidIdCard("440524188001010015"));   // wrong check digit
        assertFalse(AppUtils.isValidIdCard("11010519491231002"));    // 17 characters
        // Eighteen characters, but a letter may only stand in the last place.
        assertFalse(AppUtils.isValidIdCard("1101051949123100XX"));

        assertTrue(AppUtils.isValidPhoneNumber("13812345678"));
        assertTrue(AppUtils.isValidPhoneNumber("19912345678"));
        assertFalse(AppUtils.isValidPhoneNumber("12812345678"));     // no 12x mobile range
        // Ten digits and twelve digits both fail; only eleven pass.
        assertFalse(AppUtils.isValidPhoneNumber("1381234567"));
        assertFalse(AppUtils.isValidPhoneNumber("138123456789"));
    }

    @Test
    public void sessionTokenRoundTripUnderTheNamedKey() throws Exception {
        String key = "1234567890ABCDEF";
        byte[] cipher = AppUtils.encryptDes("sid-42|7".getBytes(), key);
        assertEquals(16, cipher.length);   // PKCS5: 8 bytes of text pad to two blocks
        // DES keeps the first 8 bytes of the key string
        assertArrayEquals(cipher, AppUtils.encryptDes("sid-42|7".getBytes(), "12345678"));
        // The decrypted bytes become the text again; splitting on "|" gives the session part and
        // the number after it.
        String[] parts = AppUtils.splitByDelimiters(new String(AppUtils.decryptDes(cipher, key)), "|");
        assertArrayEquals(new String[]{"sid-42", "7"}, parts);

        // Lowercase hex, 64 characters for the 32-byte digest.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", AppUtils.sha256Hex("abc"));
        // In standard Base64 these bytes give "+/8+AQ==", so the encoded text must replace both +
        // and /.
        byte[] photo = {(byte) 0xfb, (byte) 0xff, 0x3e, 0x01};
        String text = AppUtils.base64UrlEncode(photo);
        assertFalse(text.contains("+") || text.contains("/"));
        assertArrayEquals(photo, AppUtils.base64UrlDecode(text));

        OrderedJsonObject context = new OrderedJsonObject();
        context.put("pagenum", 2);
        context.put("authcode", "a\"b");
        OrderedJsonObject body = new OrderedJsonObject();
        body.put("token", "t");
        body.put("context", context);
        // Keys come out in insertion order, at both levels; the int stays unquoted and the inner
        // quote is written as \".
        assertEquals("{\"token\":\"t\",\"context\":{\"pagenum\":2,\"authcode\":\"a\\\"b\"}}", body.toString());
    }
}
