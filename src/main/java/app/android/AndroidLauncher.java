/*
 * Boots the game on Android and serves both as the ads helper's listener and as the game's
 * PlatformServices. onCreate registers this activity with the helper, then starts a GameContext
 * that calls back into this object. The lifecycle methods forward pause, resume and destroy to the
 * helper after the framework's own handling. The config methods ask for one AdMob slot of each
 * kind. The rewardEarned flag is the only state the two roles share: the helper's close callback
 * sets it, isRewardEarned reads it and setRewardPending overwrites it.
 */
package app.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.quatador.helper.AdsType;
import com.quatador.helper.BannerConfig;
import com.quatador.helper.DAdsConfig;
import com.quatador.helper.DoodleAds;
import com.quatador.helper.DoodleAdsListener;
import com.quatador.helper.InterstitialManager;

import app.game.GameContext;
import app.game.PlatformServices;

/**
 * The Android start: the ads helper with one AdMob banner, interstitial and rewarded slot, and the
 * game with the Android platform services. A rewarded video watched to the end is the store's
 * reward until the store takes it.
 */
public class AndroidLauncher extends AndroidApplication implements DoodleAdsListener, PlatformServices {
    private static final String TAG = "Game";
    static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
    static final String REWARDED_ID = "ca-app-pub-3940256099942544/5224354917";

    /**
     * Starts false and becomes true when a rewarded video closes; it stays true until
     * setRewardPending(false) clears it.
     */
    private boolean rewardEarned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper gets this activity as its listener before initialize hands the same object to
        // the game as its PlatformServices.
        DoodleAds.onCreate(this, this);
        initialize(new GameContext(this), new AndroidApplicationConfiguration());
    }

    @Override
    protected void onPause() {
        super.onPause();
        DoodleAds.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoodleAds.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DoodleAds.onDestroy();
    }

    // DoodleAdsListener

    @Override
    public DAdsConfig[] getInterstitialConfigs() {
        // Each config method builds a fresh one-element array, so the helper gets exactly one
        // AdMob source per ad type.
        return new DAdsConfig[] {new DAdsConfig(AdsType.Admob, INTERSTITIAL_ID)};
    }

    @Override
    public DAdsConfig[] getVideoAdsConfigs() {
        return new DAdsConfig[] {new DAdsConfig(AdsType.Admob, REWARDED_ID)};
    }

    @Override
    public BannerConfig[] getAdmobBannerConfigs() {
        return new BannerConfig[] {new BannerConfig(AdsType.Admob, BANNER_ID)};
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onVideoAdsReady(AdsType type) {
        Log.i(TAG, "rewarded video ready");
    }

    @Override
    public void onVideoAdShowFailed(AdsType type) {
        Log.i(TAG, "rewarded video failed to show");
    }

    @Override
    public void onVideoShowStart(AdsType type) {
        Log.i(TAG, "rewarded video shown");
    }

    @Override
    public void onVideoAdLoadError(AdsType adsType, int reason) {
        Log.i(TAG, "rewarded video load error " + reason);
    }

    @Override
    public void onVideoAdsSkipped(AdsType adsType) {
        Log.i(TAG, "rewarded video skipped");
    }

    @Override
    public void onVideoAdsClosed(AdsType adsType) {
        // This is the only place that sets the flag; the skipped, failed and load-error callbacks
        // only log.
        rewardEarned = true;
    }

    @Override
    public void onInterstitialAdLoaded() {
        Log.i(TAG, "interstitial loaded");
    }

    @Override
    public void onInterstitialAdClosed() {
        Log.i(TAG, "interstitial closed");
    }

    @Override
    public void onInterstitialAdLoadError(AdsType adsType, int reason) {
        Log.i(TAG, "interstitial load error " + reason);
    }

    @Override
    public int onAdaptiveBannerHeight(int screenWidthInDp) {
        return screenWidthInDp;
    }

    // PlatformServices

    @Override
    public void logEvent(String event) {
        Log.i(TAG, event);
    }

    @Override
    public boolean isLargeScreen() {
        // The mask keeps only the size bits of screenLayout, so LARGE and any larger size class
        // both count as large.
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public boolean isOnline() {
        return InterstitialManager.isNetworkAvailable(this);
    }

    @Override
    public boolean isRewardReady() {
        // Asks the helper directly and does not look at rewardEarned, so a video can be ready
        // while a reward is still earned.
        return DoodleAds.isVideoAdsReady();
    }

    @Override
    public boolean isRewardEarned() {
        return rewardEarned;
    }

    @Override
    public void setRewardPending(boolean pending) {
        // Overwrites the flag outright: false consumes an earned reward, and true marks one as
        // earned without any video.
        rewardEarned = pending;
    }

    @Override
    public void showRewardedAd() {
        DoodleAds.showVideoAds();
    }

    /** Opens the game's page in the store app. */
    @Override
    public void requestRating() {
        // The URI is built from this app's own package name, so the store opens this game's
        // listing.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }
}
