/*
 * Stand-in for the kObjects library's Base64 (shipped with kSOAP2): standard base64 without
 * line breaks.
 */
package org.kobjects.base64;

public class Base64 {
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
