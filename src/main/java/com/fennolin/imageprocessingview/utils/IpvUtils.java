package com.fennolin.imageprocessingview.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class IpvUtils {

    /**
     * The colour value of a colour resource.
     */
    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
