/*
 * Converts between Java strings and fixed-length byte buffers padded or ended with zero bytes,
 * using the platform default charset.
 */
package org.gartarex.mpvtutil.util;

public class ConversionHelper {

    public static String stringFromCString(byte[] b) {
        return stringFromCString(b, b.length);
    }

    /**
     * Reads up to maxLen bytes, clamped to the array length, and stops at the first zero byte;
     * e.g. {'h','i',0,'x'} gives "hi".
     */
    public static String stringFromCString(byte[] b, int maxLen) {
        maxLen = (b.length < maxLen ? b.length : maxLen);
        for (int i = 0; i < maxLen; i++) {
            if (b[i] == 0) {
                maxLen = i;
                break;
            }
        }
        return new String(b, 0, maxLen);
    }

    /**
     * The result has len bytes: the string's bytes cut to len, with the rest zero-filled, so a
     * string that fills the buffer has no zero at the end.
     */
    public static byte[] cStringFromString(String s, int len) {
        byte[] b = s.getBytes();
        byte[] b2 = new byte[len];
        for (int i = 0; i < len && i < b.length; i++) {
            b2[i] = b[i];
        }
        for (int i = b.length; i < len; i++) {
            b2[i] = 0;
        }
        return b2;
    }
}
