// Part of the simulated cameras behind the P2P transport stand-in (no real camera here): draws the
// plain picture a camera sends as a video frame - a solid colour with the DID, channel and the
// device's clock written on it in a small block font - and encodes it as a JPEG (javax.imageio).
package com.welteren.gcd10000.sim;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class SimPicture
{
    public static final int WIDTH = 320;
    public static final int HEIGHT = 180;

    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-:. ";
    /** 5x7 glyphs, one int per row, bit 4 = left column */
    private static final int[][] GLYPHS = {
        {14, 17, 19, 21, 25, 17, 14}, {4, 12, 4, 4, 4, 4, 14}, {14, 17, 1, 2, 4, 8, 31},
        {31, 2, 4, 2, 1, 17, 14}, {2, 6, 10, 18, 31, 2, 2}, {31, 16, 30, 1, 1, 17, 14},
        {6, 8, 16, 30, 17, 17, 14}, {31, 1, 2, 4, 8, 8, 8}, {14, 17, 17, 14, 17, 17, 14},
        {14, 17, 17, 15, 1, 2, 12},
        {14, 17, 17, 31, 17, 17, 17}, {30, 17, 17, 30, 17, 17, 30}, {14, 17, 16, 16, 16, 17, 14},
        {28, 18, 17, 17, 17, 18, 28}, {31, 16, 16, 30, 16, 16, 31}, {31, 16, 16, 30, 16, 16, 16},
        {14, 17, 16, 23, 17, 17, 15}, {17, 17, 17, 31, 17, 17, 17}, {14, 4, 4, 4, 4, 4, 14},
        {7, 2, 2, 2, 2, 18, 12}, {17, 18, 20, 24, 20, 18, 17}, {16, 16, 16, 16, 16, 16, 31},
        {17, 27, 21, 21, 17, 17, 17}, {17, 17, 25, 21, 19, 17, 17}, {14, 17, 17, 17, 17, 17, 14},
        {30, 17, 17, 30, 16, 16, 16}, {14, 17, 17, 17, 21, 18, 13}, {30, 17, 17, 30, 20, 18, 17},
        {15, 16, 16, 14, 1, 1, 30}, {31, 4, 4, 4, 4, 4, 4}, {17, 17, 17, 17, 17, 17, 14},
        {17, 17, 17, 17, 17, 10, 4}, {17, 17, 17, 21, 21, 21, 10}, {17, 17, 10, 4, 10, 17, 17},
        {17, 17, 10, 4, 4, 4, 4}, {31, 1, 2, 4, 8, 16, 31},
        {0, 0, 0, 31, 0, 0, 0}, {0, 12, 12, 0, 12, 12, 0}, {0, 0, 0, 0, 0, 12, 12}, {0, 0, 0, 0, 0, 0, 0}
    };

    /**
     * A JPEG of WIDTH x HEIGHT in colour rgb scaled by brightness (0..100, 50 = as is), with the
     * given text lines written in white.
     */
    public static byte[] jpeg(int rgb, int brightness, String... lines)
    {
        BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        float k = Math.max(0, Math.min(100, brightness)) / 50.0f;
        int r = Math.min(255, (int) (((rgb >> 16) & 0xFF) * k));
        int g = Math.min(255, (int) (((rgb >> 8) & 0xFF) * k));
        int b = Math.min(255, (int) ((rgb & 0xFF) * k));
        int bg = (r << 16) | (g << 8) | b;
        for (int y = 0; y < HEIGHT; y++)
        {
            for (int x = 0; x < WIDTH; x++)
            {
                img.setRGB(x, y, bg);
            }
        }
        int top = 16;
        for (String line : lines)
        {
            drawText(img, line.toUpperCase(), 12, top, 2);
            top += 7 * 2 + 10;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            ImageIO.write(img, "jpg", out);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void drawText(BufferedImage img, String text, int left, int top, int scale)
    {
        int x0 = left;
        for (int i = 0; i < text.length(); i++)
        {
            int idx = CHARS.indexOf(text.charAt(i));
            if (idx < 0)
            {
                idx = CHARS.length() - 1;
            }
            int[] glyph = GLYPHS[idx];
            for (int row = 0; row < 7; row++)
            {
                for (int col = 0; col < 5; col++)
                {
                    if ((glyph[row] & (1 << (4 - col))) == 0)
                    {
                        continue;
                    }
                    for (int dy = 0; dy < scale; dy++)
                    {
                        for (int dx = 0; dx < scale; dx++)
                        {
                            int x = x0 + col * scale + dx;
                            int y = top + row * scale + dy;
                            if (x < WIDTH && y < HEIGHT)
                            {
                                img.setRGB(x, y, 0xFFFFFF);
                            }
                        }
                    }
                }
            }
            x0 += 6 * scale;
        }
    }
}
