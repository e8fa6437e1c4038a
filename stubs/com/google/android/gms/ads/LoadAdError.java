/* Stand-in for Google Mobile Ads (not on Maven Central): only the members the ads helper calls. No network: loads answer through their callbacks on the main looper. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
