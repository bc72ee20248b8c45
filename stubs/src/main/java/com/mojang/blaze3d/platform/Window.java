// Stand-in for the host's com.mojang.blaze3d.platform.Window: the window's size in pixels and the GUI scale
// (plain numbers; no real window is opened). The scaled size is the pixel size divided by the scale, rounded up.
package com.mojang.blaze3d.platform;

public class Window {
    private final long handle;
    private int width;
    private int height;
    private double guiScale = 1.0;
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(long handle, int width, int height) {
        this.handle = handle;
        this.width = width;
        this.height = height;
        setGuiScale(1.0);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Screen size equals framebuffer size here; in the game the two can differ.
     */
    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    /** The largest scale (up to the wanted one, 0 meaning no limit) at which the GUI still fits 320x240. */
    public int calculateScale(int wanted, boolean forceUnicode) {
        int scale = 1;
        while (scale != wanted && scale < width && scale < height && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            scale++;
        }
        if (forceUnicode && scale % 2 != 0) scale++;
        return scale;
    }

    public void setGuiScale(double scale) {
        guiScale = scale;
        int w = (int) (width / scale);
        guiScaledWidth = width / scale > w ? w + 1 : w;
        int h = (int) (height / scale);
        guiScaledHeight = height / scale > h ? h + 1 : h;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
