/*
 * Supplies DoodleAds with its configuration and receives its ad events. A null from a config
 * getter skips building that manager, getActivity supplies the Activity that interstitials load
 * and show on, and the on* methods receive load, show and close events.
 */
package com.quatador.helper;

import android.app.Activity;

public interface DoodleAdsListener {
	public DAdsConfig[] getInterstitialConfigs();
	public DAdsConfig[] getVideoAdsConfigs();
	public BannerConfig[] getAdmobBannerConfigs();
	public Activity getActivity(); 
	public void onVideoAdsReady( AdsType type);
	public void onVideoAdShowFailed(  AdsType type);
	public void onVideoShowStart(  AdsType type);
	public void onVideoAdLoadError( AdsType adsType,  int reason);
	public void onVideoAdsSkipped(  AdsType adsType);
	public void onVideoAdsClosed(   AdsType adsType);
	public void onInterstitialAdLoaded();
	public void onInterstitialAdClosed();
	public void onInterstitialAdLoadError(AdsType adsType, int reason);
	public int onAdaptiveBannerHeight(int screenWidthInDp);
}
