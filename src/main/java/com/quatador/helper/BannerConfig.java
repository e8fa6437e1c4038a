/*
 * Holds one banner slot's settings: network type, ad unit id, optional placement, refresh rate,
 * top or bottom anchoring and size. It also carries mutable state fields that the banner writes
 * back. Every convenience constructor delegates to the six-argument one.
 */
package com.quatador.helper;

public class BannerConfig {
    public BannerSize adSize;
    public boolean isBottomCenter;
    public boolean isShowing = false;
    public String placement;
    public int refreshRate;
    /**
     * Starts at STATE_NONE; BannerAdmob sets it to STATE_FAILED when a load fails.
     */
    public int state = AdsBase.STATE_NONE;
    public AdsType type;
    public String id;

    public BannerConfig(AdsType type, String id) {
        // Defaults are no placement, refresh rate -1, bottom anchoring and BannerSize.BANNER.
        this(type, id, null, -1, true, BannerSize.BANNER);
    }

    public BannerConfig(AdsType type, String id, String placement) {
        this(type, id, placement, -1, true, BannerSize.BANNER);
    }

    public BannerConfig(AdsType type, String id, String placement, int refreshRate, boolean isBottomCenter, BannerSize adSize) {
        this.type = type;
        this.refreshRate = refreshRate;
        this.placement = placement;
        this.isBottomCenter = isBottomCenter;
        this.adSize = adSize;
        this.id = id;
    }

    public BannerConfig(AdsType type, String id, String placement, boolean isBottomCenter) {
        // Passes a null size, which BannerAdmob treats as a standard banner.
        this(type, id, placement, -1, isBottomCenter, null);
    }

    public BannerConfig(AdsType type, String id, boolean isBottomCenter) {
        this(type, id, null, -1, isBottomCenter, null);
    }

    public BannerConfig(AdsType type, String id, boolean isBottomCenter, BannerSize adSize) {
        this(type, id, null, -1, isBottomCenter, adSize);
    }

    public BannerConfig(AdsType type, String id, boolean isBottomCenter, BannerSize adSize, int refreshRate) {
        this(type, id, null, refreshRate, isBottomCenter, adSize);
    }
}
