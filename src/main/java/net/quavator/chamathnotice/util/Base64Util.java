/*
 * Encodes a string's UTF-8 bytes with Android Base64 DEFAULT flags, which wrap output lines and
 * add a trailing newline.
 */
package net.quavator.chamathnotice.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 Util Class
 */
public class Base64Util {
    /**
     * Base64 Encode
     */
    public static String encode(String data) throws UnsupportedEncodingException {
        return Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
    }
}
