// Stand-in for the host's com.mojang.blaze3d.platform.NativeImage: a real in-memory pixel array (ABGR ints).
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    public enum Format {
        RGBA(4),
        RGB(3),
        LUMINANCE_ALPHA(2),
        LUMINANCE(1);

        private final int components;

        Format(int components) {
            this.components = components;
        }
    }

    private final Format format;
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * Ignores useCalloc: pixels always start zeroed, unlike the game's uncleared malloc.
     */
    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || x >= width || y < 0 || y >= height) {
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        }
        return x + y * width;
    }

    /**
     * Accepts any format; the game throws unless RGBA.
     */
    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[index(x, y)] = abgr;
    }

    @Override
    public void close() {
        pixels = null;
    }
}
