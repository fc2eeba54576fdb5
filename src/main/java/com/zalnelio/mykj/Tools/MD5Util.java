/*
 * Produces MD5 digests as 32-character lowercase hex text: MD5 hashes the ASCII bytes of a string,
 * and MD5D hashes that hex text a second time.
 */
package com.zalnelio.mykj.Tools;

import java.security.MessageDigest;
import java.util.Locale;

public class MD5Util {
    private static final String TAG = "MD5Util";

    public static String MD5(String str) {
        byte[] bytes;
        MessageDigest md;

        try {
            bytes = str.getBytes("ascii");
            md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            byte[] digest = md.digest();

            StringBuffer sb = new StringBuffer();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so a byte of -1 prints as ff and not
                // ffffffff.
                sb.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception ends here, including a null input failing in getBytes, so callers get an
        // empty string instead.
        return "";
    }

    public static String MD5D(String str) {
        String first = MD5(str);

        return MD5(first);
    }
}
