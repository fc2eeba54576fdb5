package com.velleno.pushcore;

import java.util.Random;

/**
 * Text form of a WiPN command under a 16-byte key. The encoded text is one salt digit followed by
 * two hex digits per input byte, each byte mixed with the key and the salt, and ends with a zero
 * byte: at most 2 + 2 * n bytes for n input bytes, which fits the 3 + 2 * n buffers WiPNSDK
 * allocates. Input stops at its first zero byte.
 */
public class WiPN_StringEncDec {
    private static final byte[] HEX = "0123456789abcdef".getBytes();

    private final Random mRandom = new Random();

    /**
     * Returns the encoded length (without the ending zero), or -1 when the key is empty or out
     * cannot hold the result.
     */
    public int iPN_StringEnc(byte[] key, byte[] in, byte[] out, int outSize) {
        if (key == null || key.length == 0 || in == null || out == null) {
            return -1;
        }
        int n = validLength(in);
        int size = Math.min(outSize, out.length);
        if (size < 2 + 2 * n) {
            return -1;
        }
        int salt = mRandom.nextInt(16);
        out[0] = HEX[salt];
        for (int i = 0; i < n; i++) {
            int b = (in[i] ^ mix(key, salt, i)) & 0xFF;
            out[1 + 2 * i] = HEX[b >> 4];
            out[2 + 2 * i] = HEX[b & 0x0F];
        }
        out[1 + 2 * n] = 0;
        return 1 + 2 * n;
    }

    /**
     * Reverses iPN_StringEnc. Writes at most outSize - 1 bytes and a zero byte after them; returns
     * the decoded length, or -1 when the key is empty or the input is not in the encoded form.
     */
    public int iPN_StringDnc(byte[] key, byte[] in, byte[] out, int outSize) {
        if (key == null || key.length == 0 || in == null || out == null) {
            return -1;
        }
        int len = validLength(in);
        if (len < 1 || (len - 1) % 2 != 0) {
            return -1;
        }
        int salt = digit(in[0]);
        if (salt < 0) {
            return -1;
        }
        int size = Math.min(outSize, out.length);
        int n = Math.min((len - 1) / 2, size - 1);
        if (n < 0) {
            return -1;
        }
        for (int i = 0; i < n; i++) {
            int hi = digit(in[1 + 2 * i]);
            int lo = digit(in[2 + 2 * i]);
            if (hi < 0 || lo < 0) {
                return -1;
            }
            out[i] = (byte) (((hi << 4) | lo) ^ mix(key, salt, i));
        }
        out[n] = 0;
        return n;
    }

    private static int mix(byte[] key, int salt, int index) {
        return (key[index % key.length] + salt * 31 + index * 7) & 0xFF;
    }

    private static int digit(byte c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        return -1;
    }

    private static int validLength(byte[] buf) {
        int i = 0;
        while (i < buf.length && buf[i] != 0) {
            i++;
        }
        return i;
    }
}
