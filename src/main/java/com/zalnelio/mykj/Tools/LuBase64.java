package com.zalnelio.mykj.Tools;

import android.util.Base64;

/**
 * Base64 encoder in the shape of java.util.Base64 (which older Android lacks): RFC 4648 alphabet,
 * "=" padding, no line breaks.
 */
public class LuBase64 {

    private static final Encoder g_encoder = new Encoder();

    public static Encoder getEncoder() {
        return g_encoder;
    }

    public static class Encoder {
        private Encoder() {
        }

        public byte[] encode(byte[] src) {
            return Base64.encode(src, Base64.NO_WRAP);
        }

        public String encodeToString(byte[] src) {
            return Base64.encodeToString(src, Base64.NO_WRAP);
        }
    }
}
