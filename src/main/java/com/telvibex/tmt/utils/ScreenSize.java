/*
 * Mutable holder for a width and height pair; it does no validation, so zero or negative sizes are
 * kept as given.
 */
package com.telvibex.tmt.utils;

public class ScreenSize {
    private int width;
    private int height;

    public ScreenSize(int sWidth, int sHeight) {
        this.width = sWidth;
        this.height = sHeight;
    }

    public int getsWidth() {
        return width;
    }

    public void setsWidth(int sWidth) {
        this.width = sWidth;
    }

    public int getsHeight() {
        return height;
    }

    public void setsHeight(int sHeight) {
        this.height = sHeight;
    }
}
