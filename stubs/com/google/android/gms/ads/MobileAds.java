/*
 * Stand-in for the ads SDK, which is not served here: no network, no real ads. Starting it only
 * logs the app id.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String appId) {
        Log.i("Ads", "ads started for " + appId);
    }
}
