/*
 * Lists mask colors, each tied to a fixed integer code held in a public field.
 */
package com.fennolin.imageprocessingview.utils;

public enum MaskColor {
    GRAY(0), WHITE(1), BLACK(2), BLUE(3);

    MaskColor(int value) {
        this.value = value;
    }

    public int value;
}
