/* Stand-in for Google Mobile Ads (not on Maven Central): only the members the ads helper calls. No network: loads answer through their callbacks on the main looper. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = context != null;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
