/*
 * Defines what every banner implementation provides to BannerManager: create once with a config
 * and slot index, then load, show or hide, and finally destroy.
 */
package com.quatador.helper;

public abstract class BannerBase {
    protected BannerManager bannerHelper;
    protected BannerConfig config;
    protected int bufferIndex = 0;
    protected int index;
    protected int state;

    public abstract void create(BannerConfig config, int index, DoodleAdsListener listener, BannerManager bannerHelper);

    public abstract void destroy();

    public abstract boolean isLoaded();

    public abstract boolean isShowing();

    public abstract void load();

    public abstract boolean show(boolean show);
}
