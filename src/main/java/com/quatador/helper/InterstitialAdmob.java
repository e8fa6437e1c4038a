/*
 * Loads and shows one Ad Manager interstitial for a single config slot, identified by depth, and
 * keeps the base class's state in step. create stores the slot data, builds the load and
 * full-screen callbacks, and then calls load, which sends the request on the Activity's UI thread.
 * A loaded ad is marked STATE_LOADAD and reported to the manager with its depth. A shown ad, or
 * one that fails to show, is dropped, reset to STATE_NONE, and triggers loadAllAdsCount(depth).
 * The callbacks are null until create has passed the id check, so load and show depend on that
 * call.
 */
package com.quatador.helper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

public class InterstitialAdmob extends InterstitialBase{
	private static final String TAG = "InterstitialAdmob";

	private AdManagerInterstitialAd mAdManagerInterstitialAd ;
	protected AdManagerInterstitialAdLoadCallback mInterstitialLoadCallback ;
    protected FullScreenContentCallback mFullScreenContentCallBack ;

	public void create(final DAdsConfig adsConfig, final int depth,
					   final DoodleAdsListener listener, final InterstitialManager interstitialManager) {
		this.config = adsConfig; 
		this.depth = depth;
		this.listener = listener;
		this.manager = interstitialManager;
		// Clears a static flag on VideoAdsManager each time a slot is created.
		VideoAdsManager.AdmobVersionLow = false;

		// With a null id, no callbacks are built and load never runs, so state stays STATE_NONE
		// and isLoaded stays false.
		if (adsConfig.id == null) {
			return ;
		}
		GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(listener.getActivity());

		mFullScreenContentCallBack = new FullScreenContentCallback(){
			/** Called when the ad failed to show full screen content. */
			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				// Called when ad fails to show. The ad can't be shown again, so it is dropped and
				// reloaded as a shown one is.
				DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "The ad failed to show.");
				mAdManagerInterstitialAd = null;
				state = STATE_NONE;
				onInterstitialAdClosed();
				reloadAllHigherPorityAds();
			}

			/** Called when ad is dismissed. */
			@Override
			public void onAdDismissedFullScreenContent() {
				DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "The ad was dismissed.");
			}

			/** Called when ad is shown. */
			@Override
			public void onAdShowedFullScreenContent() {
				// Set the ad reference to null so you don't show the ad a second time.
				mAdManagerInterstitialAd = null;
				DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "The ad was shown.");
				state = STATE_NONE;
				// Uses the parameter captured at create rather than the manager field, so this
				// still reaches the manager after destroy clears that field.
				if (null != interstitialManager) {
					interstitialManager.onInterstitialAdClosed();
				}

				reloadAllHigherPorityAds();
			}
		};
		mInterstitialLoadCallback = new AdManagerInterstitialAdLoadCallback(){
			@Override
			public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
				mAdManagerInterstitialAd = interstitialAd;
				// The full-screen callback is attached before the load is reported, so show,
				// dismiss and failure events come back to this object.
				mAdManagerInterstitialAd.setFullScreenContentCallback(mFullScreenContentCallBack);

				onInterstitialLoaded();
				if (interstitialManager != null) {
					// Runs after onInterstitialLoaded has set STATE_LOADAD, so a pending
					// show-on-loaded request can pick this slot by its depth.
					interstitialManager.checkShowOnLoaded(depth);
				}

                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onInterstitialLoaded admob"+depth );
            }

			/** Called when InterstitialAdLoadCallback.onAdFailedToLoad is called. */
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				// Handle the error
				DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, loadAdError.getMessage());
				mAdManagerInterstitialAd = null;
				DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "failedToLoad admob"+depth);
				// Sets STATE_FAILED and reports the depth to the manager; this class does not
				// retry.
				onInterstitialLoadFailed();
			}
		};

		load();
	}
	
	public void destroy() {
		super.destroy();
		mAdManagerInterstitialAd=null;
	}

	public boolean isLoaded() {
		// Needs both a held ad and STATE_LOADAD; during a new request the state is
		// STATE_REQUESTING, so this returns false.
		return mAdManagerInterstitialAd!=null&&state == STATE_LOADAD;

	}

	public void load() {
		listener.getActivity().runOnUiThread(new Runnable() {
			public final void run() {
				// If building or sending the request throws, the error is only printed and state
				// stays STATE_REQUESTING.
				state = STATE_REQUESTING;
				try {
					try {
						AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
						AdManagerInterstitialAd.load(listener.getActivity(),config .id, adRequest, mInterstitialLoadCallback);
						DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "loadAdRequest" + depth);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Error e) {
					e.printStackTrace();
				}
			}
		});
	}

	public boolean show( ) {

		// Checks only for a held ad, not the state. It returns true once show is called, and the
		// full-screen callback then reports the outcome.
		if (mAdManagerInterstitialAd!=null) {
			mAdManagerInterstitialAd.show(listener.getActivity());

			if ( null != manager) {
				// Clears the manager's pending show-on-loaded request so a later load does not
				// show a second ad.
				manager.clearShowOnLoaded();
			}

			DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show success" + depth);
			return true;
		}

		return false;
	}

}
