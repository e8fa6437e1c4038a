package com.quatador.helper;

/**
 * Base Ads Class
 */
public abstract class AdsBase implements Comparable<AdsBase> {

    /** Load states of an ad */
    public static final int STATE_NONE = 0;
    public static final int STATE_REQUESTING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_USED = 4;

    protected int state = STATE_NONE;
    protected int depth;//sequence
    protected DoodleAdsListener listener;
    public DAdsConfig config;// ad info

    public boolean checkShowPlace(String placement) {
        if (config == null) return false;
        return config.checkShowPlace(placement);
    }

    /**
     * @return true if loaded done, otherwise false
     */
    public abstract boolean isLoaded();

    /***
     * Called when the ad needs to be shown.
     * @return true if show successful and otherwise false
     */
    public abstract boolean show();

    /**
     * Load Advertisement
     */
    public void load() {
    }

    public int getAdsLoadState() {
        return state;
    }

    /**
     * @return true if ad need reload
     */
    public boolean isAdsNeedReload() {
        // A request in flight or a loaded ad needs no reload. A used ad has been shown and needs a
        // fresh one.
        return state == STATE_NONE || state == STATE_FAILED || state == STATE_USED;
    }

    public abstract void reloadAllHigherPriorityAds();

    public void destroy() {
        listener = null;
    }

    @Override
    public int compareTo(AdsBase ads) {
        // Orders higher ecpm first. Values within 0.01 count as equal, e.g. 1.505 and 1.50, and
        // then the lower depth comes first. Both configs must be non-null, and the result is 0
        // only when the depth is the same too.
        int i = -1;
        if (!(Math.abs(ads.config.ecpm - config.ecpm) < 0.01f)) {
            if (config.ecpm < ads.config.ecpm) i = 1;
        } else if (depth > ads.depth) i = 1;
        else if (depth == ads.depth) i = 0;
        return i;
    }

    @Override
    public String toString() {
        return " type: " + config.type + " ecpm: " + config.ecpm;
    }
}
