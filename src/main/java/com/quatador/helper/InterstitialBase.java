/*
 * Holds the shared state for one interstitial slot and passes its events to the
 * InterstitialManager. state moves from NONE to REQUESTING, then to LOADAD or FAILED, through a
 * subclass's load and the onInterstitial helpers. Each helper reports this slot's depth, and only
 * when a manager is set. Subclasses must assign config, depth, listener and manager in create.
 */
package com.quatador.helper;

public abstract class InterstitialBase {
	public static final int STATE_NONE = 0;
	public static final int STATE_REQUESTING = 1;
	public static final int STATE_LOADAD = 2;
	public static final int STATE_FAILED = 3;

	protected DAdsConfig config;
	protected DoodleAdsListener listener;
	protected int state = STATE_NONE;
	protected int depth;
	protected InterstitialManager manager;

	public abstract void create(DAdsConfig adsConfig, int depth,
                                DoodleAdsListener listener,InterstitialManager interstitialManager);
	
	public abstract boolean isLoaded();
	
	public abstract void load();
	
	/**
	 * Subclasses call this from their own destroy. Afterwards manager is null, so the notification
	 * helpers do nothing.
	 */
	public void destroy() {
		manager = null;
		listener = null;
		config = null;
	}

	public int getAdsLoadState() {
		return state;
	}

	public void onInterstitialAdClosed() {

		if (null != manager) {
			manager.onInterstitialAdClosed();
		}
	}

	public void onInterstitialLoadFailed() {
		state = STATE_FAILED;
		if ( null != manager) {
			manager.onAdLoadFailed(  depth);
		}
	}

	public void onInterstitialLoaded() {
		state = STATE_LOADAD;

		if ( null != manager) {
			manager.onInterstitialAdLoaded( depth);
		}
	}

	/**
	 * Asks the manager to load ads again, passing this slot's depth.
	 */
	public void reloadAllHigherPorityAds() {
		if (null != manager) {
			manager.loadAllAdsCount(depth );
		}
	}

	public abstract boolean show();
}
