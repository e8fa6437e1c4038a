/* Stand-in for Google Mobile Ads (not on Maven Central): only the members the ads helper calls. No network: loads answer through their callbacks on the main looper. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
