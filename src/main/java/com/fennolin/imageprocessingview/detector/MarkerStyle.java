/*
 * Lists marker styles, each tied to a fixed integer code, and turns a code back into its style;
 * the detector hands this code to native code.
 */
package com.fennolin.imageprocessingview.detector;

public enum MarkerStyle {
    GREEN(0), RED(1), YELLOW(2), BLUE(3), UNDERLINE(4);

    MarkerStyle(int value) {
        this.value = value;
    }

    /**
     * Any code outside 0 to 4, such as 7 or -1, falls back to GREEN instead of failing.
     */
    public static MarkerStyle fromValue(int value) {
        switch (value) {
            case 0:
                return GREEN;
            case 1:
                return RED;
            case 2:
                return YELLOW;
            case 3:
                return BLUE;
            case 4:
                return UNDERLINE;
            default:
                return GREEN;
        }
    }

    public int value;
}
