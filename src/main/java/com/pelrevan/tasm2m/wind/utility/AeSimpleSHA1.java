/*
 * Hashes text with SHA-1 and returns the digest as hex.
 */
package com.pelrevan.tasm2m.wind.utility;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AeSimpleSHA1 {

    /**
     * Lower-case hex SHA-1 of the text's UTF-8 bytes, as the server stores passwords.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash = md.digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : sha1hash) {
            // "%02x" prints a signed byte as its unsigned value, padded to two digits (byte -1
            // gives "ff", 10 gives "0a"), so the result is always 40 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
