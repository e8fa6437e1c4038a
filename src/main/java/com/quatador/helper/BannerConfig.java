package com.quatador.helper;

/**
 * Settings for one banner. When not given, refreshRate is -1 and placement is null.
 */
public class BannerConfig {
    public BannerSize adSize;
    public boolean isBottomCenter;
    public boolean isShowing = false;
    public String placement;
    public int refreshRate;
    public int state = 0;
    public AdsType type;
    public String id;

    public BannerConfig(AdsType type, String id) {
        // Defaults are no placement, refresh -1, bottom position and a standard size.
        this(type, id, null, -1, true, BannerSize.BANNER);
    }

    public BannerConfig(AdsType adsType, String str, String str2) {
        this(adsType, str, str2, -1, true, BannerSize.BANNER);
    }

    public BannerConfig(AdsType adsType, String str, String str2, int i, boolean z, BannerSize bannerSize) {
        this.type = adsType;
        this.refreshRate = i;
        this.placement = str2;
        this.isBottomCenter = z;
        this.adSize = bannerSize;
        this.id = str;
    }

    public BannerConfig(AdsType adsType, String str, String str2, boolean z) {
        // A null size here makes BannerAdmob fall back to a standard banner.
        this(adsType, str, str2, -1, z, null);
    }

    public BannerConfig(AdsType adsType, String str, boolean z) {
        this(adsType, str, null, -1, z, null);
    }

    public BannerConfig(AdsType adsType, String str, boolean z, BannerSize bannerSize) {
        this(adsType, str, null, -1, z, bannerSize);
    }

    public BannerConfig(AdsType adsType, String str, boolean z, BannerSize bannerSize, int i) {
        this(adsType, str, null, i, z, bannerSize);
    }
}
