/*
 * Hashes text with MD5 and renders the digest as hex, giving a string of fixed length for any
 * input.
 */
package com.vc.utils.convertvalues;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Helper {

    /**
     * MD5 of the UTF-8 bytes of text, as 32 upper-case hex digits.
     */
    public static String getHexMd5String(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02X pads each byte to two digits, so the byte 0x0A gives "0A" and the 16-byte
                // digest always gives 32 characters.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so this is rethrown unchecked
            // rather than declared.
            throw new IllegalStateException(e);
        }
    }
}
