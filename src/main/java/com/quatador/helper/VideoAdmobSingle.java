/*
 * Wraps one AdMob rewarded ad. init stores the config and listener and starts a load. The load
 * callbacks set the state to loaded or failed and tell the listener. show hands the ad to the SDK
 * once, then reports start, failure and how the video ended. The state fields and listener come
 * from VideoAdsBase and are shared by all these callbacks.
 */
package com.quatador.helper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * One AdMob rewarded video slot, made by VideoAdsManager through reflection. A video watched to its
 * reward reports onVideoAdsClosed; one closed before the reward reports onVideoAdsSkipped.
 */
public class VideoAdmobSingle extends VideoAdsBase {
	private static final String TAG = "VideoAdmobSingle";
	private RewardedAd rewardedAd;
	private boolean rewarded;

	@Override
	public void init(DAdsConfig adsConfig, DoodleAdsListener listener) {
		this.config = adsConfig;
		this.listener = listener;
		LoadVideoAds(adsConfig.placement);
	}

	@Override
	public void LoadVideoAds(String placementId) {
		// A load that starts while another is pending is dropped. Nothing loads before init
		// supplies a listener, because the listener provides the activity.
		if (state == STATE_REQUESTING || listener == null) {
			return;
		}
		state = STATE_REQUESTING;
		// The placementId argument is not used; the ad unit comes from config.id.
		RewardedAd.load(listener.getActivity(), config.id, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
			@Override
			public void onAdLoaded(RewardedAd ad) {
				rewardedAd = ad;
				state = STATE_LOADED;
				if (listener != null) {
					listener.onVideoAdsReady(AdsType.Admob);
				}
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, loadAdError.getMessage());
				rewardedAd = null;
				state = STATE_FAILED;
				if (listener != null) {
					listener.onVideoAdLoadError(AdsType.Admob, loadAdError.getCode());
				}
			}
		});
	}

	@Override
	public boolean IsVideoAdsReady(String placementId) {
		return isLoaded();
	}

	@Override
	public boolean isLoaded() {
		return rewardedAd != null && state == STATE_LOADED;
	}

	@Override
	public boolean ShowRewardVideoAds(String placementId) {
		return show();
	}

	@Override
	public boolean show() {
		if (!isLoaded()) {
			return false;
		}
		// The ad is taken out of the slot and the state is set to used before the ad is shown, so
		// isLoaded turns false and the same ad cannot be shown twice.
		RewardedAd ad = rewardedAd;
		rewardedAd = null;
		rewarded = false;
		state = STATE_USED;
		ad.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdShowedFullScreenContent() {
				listener.onVideoShowStart(AdsType.Admob);
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				listener.onVideoAdShowFailed(AdsType.Admob);
				reloadAllHigherPriorityAds();
			}

			@Override
			public void onAdDismissedFullScreenContent() {
				// rewarded is reset in show and set only by onUserEarnedReward, so a dismissal
				// without that callback is reported as a skip.
				if (rewarded) {
					listener.onVideoAdsClosed(AdsType.Admob);
				} else {
					listener.onVideoAdsSkipped(AdsType.Admob);
				}
				reloadAllHigherPriorityAds();
			}
		});
		ad.show(listener.getActivity(), new OnUserEarnedRewardListener() {
			@Override
			public void onUserEarnedReward(RewardItem rewardItem) {
				rewarded = true;
			}
		});
		return true;
	}

	@Override
	public void onDestroy() {
		rewardedAd = null;
		destroy();
	}
}
