/* Stand-in for Google Mobile Ads (not on Maven Central): only the members the ads helper calls. No network: loads answer through their callbacks on the main looper. */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
