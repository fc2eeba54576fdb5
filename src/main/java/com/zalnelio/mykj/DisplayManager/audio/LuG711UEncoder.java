package com.zalnelio.mykj.DisplayManager.audio;

/**
 * G.711 mu-law encoder: each 16-bit little-endian PCM sample becomes one byte, so the output is
 * half the input length. A trailing odd byte is ignored.
 */
public class LuG711UEncoder {

    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;

    /**
     * pcm holds 16-bit signed samples, low byte first.
     */
    public static byte[] fromPCM(byte[] pcm) {
        int count = pcm.length / 2;
        byte[] out = new byte[count];
        for (int i = 0; i < count; i++) {
            short sample = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
            out[i] = linearToULaw(sample);
        }
        return out;
    }

    /**
     * One sample: sign, 3-bit segment (exponent) and 4-bit mantissa of the biased magnitude,
     * all bits inverted as the standard requires.
     */
    private static byte linearToULaw(int sample) {
        int sign = (sample >> 8) & 0x80;
        if (sign != 0) {
            sample = -sample;
        }
        if (sample > CLIP) {
            sample = CLIP;
        }
        sample += BIAS;

        int exponent = 7;
        for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (sample >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }
}
