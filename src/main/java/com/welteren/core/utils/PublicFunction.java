package com.welteren.core.utils;

/**
 * 字节工具
 */
public class PublicFunction
{
    /**
     * Reads bytes from..to (inclusive) of b as a little-endian unsigned number, e.g. the 4-byte
     * sequence number at 0..3 or the 2-byte command at 4..5 of a device packet header.
     */
    public static int getLong(byte[] b, int from, int to)
    {
        int value = 0;
        for (int i = to; i >= from; i--)
        {
            value = (value << 8) | (b[i] & 0xFF);
        }
        return value;
    }
}
