/*
 * Wraps an Admob AdManagerAdView as one banner slot driven by BannerManager. create builds the
 * view, sizes it from the config and registers a listener that records each load outcome in state
 * and reports it to the manager by slot index. It then either inflates the view into an overlay
 * layout or hands it to a registered BannerViewLoadedListener, and starts it hidden. load requests
 * an ad unless one is in flight or already loaded, and show(true) reveals a loaded ad and marks it
 * used so the next load fetches another. After destroy, isLoaded, isShowing and show all return
 * false.
 */
package com.quatador.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

public class BannerAdmob extends BannerBase {
    private static final String TAG = " BannerAdmob ";
    /**
     * Tracks whether show made the view visible; kept apart from state because showing moves state
     * to STATE_USED.
     */
    private boolean isShowing;
    AdManagerAdView mAdView;
    /**
     * A single request is built once and reused for every load and failure retry.
     */
    private AdRequest adRequest = new AdRequest.Builder().build();

    public BannerAdmob() {

    }

    /**
     * create catches and logs its own exceptions, so a constructed banner can still have a null
     * mAdView.
     */
    public BannerAdmob(BannerConfig bannerConfig, int bannerIndex, DoodleAdsListener listener, BannerManager bannerHelper) {
        create(bannerConfig, bannerIndex, listener, bannerHelper);
    }

    /**
     * Maps an Admob error code to its constant's name for logging; any other code gives "Unknown
     * Error".
     */
    public static String getErrorCode(int i) {
        String errorMsg = "Unknown Error";
        if (i == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
            errorMsg = "ERROR_CODE_INTERNAL_ERROR";
        } else if (i == AdRequest.ERROR_CODE_INVALID_REQUEST) {
            errorMsg = "ERROR_CODE_INVALID_REQUEST";
        } else if (i == AdRequest.ERROR_CODE_NETWORK_ERROR) {
            errorMsg = "ERROR_CODE_NETWORK_ERROR";
        } else if (i == AdRequest.ERROR_CODE_NO_FILL) {
            errorMsg = "ERROR_CODE_NO_FILL";
        }
        return errorMsg;
    }

    /**
     * Converts the pixel width to density-independent units, truncated, e.g. 1080 px at density
     * 2.75 gives 392.
     */
    private int getScreenWidth(Activity activity) {
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return (int) (displayMetrics.widthPixels / displayMetrics.density);
    }

    @Override
    public void create(BannerConfig config, int index, DoodleAdsListener listener, BannerManager bannerHelper) {
        // Any exception during setup, including a null listener or activity, is logged and
        // swallowed, leaving the fields assigned so far.
        try {
            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "banner" + index + " create ");
            GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(listener.getActivity());
            this.index = index;
            this.config = config;
            this.bannerHelper = bannerHelper;
            final AdManagerAdView adView = new AdManagerAdView(listener.getActivity());
            mAdView = adView;
            mAdView.setAdUnitId(config.id);
            mAdView.setBackgroundColor(Color.TRANSPARENT);
            AdSize b;
            if (config.adSize != null) {
                // Small width values act as selectors: 0 standard, 1 smart, 2 adaptive at full
                // screen width, 3 adaptive capped by the configured height. Any other value is
                // used as a width in dp, e.g. 320 asks for an adaptive banner 320 dp wide. Only
                // cases 2 and 3 report the height to the listener.
                switch (config.adSize.width) {
                    case 0:
                        b = AdSize.BANNER;
                        mAdView.setAdSize(b);
                        break;
                    case 1:
                        b = AdSize.SMART_BANNER;
                        mAdView.setAdSize(b);
                        break;
                    case 2:
                        b = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(listener.getActivity(), getScreenWidth(listener.getActivity()));
                        mAdView.setAdSize(b);
                        listener.onAdaptiveBannerHeight(b.getHeight());
                        break;
                    case 3:
                        // adaptive size, falling back to a standard banner when taller than the configured height
                        b = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(listener.getActivity(), getScreenWidth(listener.getActivity()));
                        // E.g. an adaptive height of 60 against a configured height of 50 switches
                        // to the standard banner, and that banner's height is what gets reported.
                        if (b.getHeight() > config.adSize.height) b = AdSize.BANNER;
                        mAdView.setAdSize(b);
                        listener.onAdaptiveBannerHeight(b.getHeight());
                        break;
                    default:
                        b = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(listener.getActivity(), config.adSize.width);
                        mAdView.setAdSize(b);
                        break;
                }
            } else {
                // With no size configured, the standard banner size is used.
                b = AdSize.BANNER;
                mAdView.setAdSize(b);
            }
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "banner" + index + "  " + bufferIndex + " onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, loadAdError.getMessage());
                    BannerAdmob.this.state = AdsBase.STATE_FAILED;
                    // The failure is recorded on the shared config too, so code reading the config
                    // sees it.
                    BannerAdmob.this.config.state = AdsBase.STATE_FAILED;
                    DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "banner" + index + "  " + bufferIndex + " onAdFailedToLoad code=" + BannerAdmob.getErrorCode(loadAdError.getCode()));
                    // With auto priority, the manager decides what loads next. Otherwise, with
                    // auto reload, the same view retries after TIME_FailedReload. With neither,
                    // nothing happens until load is called again.
                    if (BannerManager.EnableAutoPriority) {
                        BannerAdmob.this.bannerHelper.onAdLoadFailed(index);
                    } else if (BannerManager.EnableAutoReload) {
                        adView.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                // This retry leaves state at STATE_FAILED, so load() still sends
                                // its own request during the wait. A destroyed banner is not retried.
                                if (BannerAdmob.this.mAdView != null) {
                                    adView.loadAd(BannerAdmob.this.adRequest);
                                }
                            }
                        }, BannerManager.TIME_FailedReload);
                    }
                }

                @Override
                public void onAdLoaded() {
                    DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "banner" + index + "  " + bufferIndex + " onAdLoaded");
                    BannerAdmob.this.state = AdsBase.STATE_LOADED;
                    // STATE_LOADED is the state show(true) checks before it reveals the view.
                    BannerAdmob.this.bannerHelper.onAdLoadSuccess(index);
                }

                @Override
                public void onAdOpened() {
                    DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "banner" + index + "  " + bufferIndex + " onAdOpened");
                }
            });
            // With no registered listener, the view is inflated into a layout that is laid over
            // the activity content at full size. Otherwise the host places
            // the view itself.
            BannerViewLoadedListener bannerViewLoadedListener = this.bannerHelper.bannerViewLoadedListener;
            if (bannerViewLoadedListener == null) {
                Activity activity = listener.getActivity();
                LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The inflated layout must contain both containers; isBottomCenter picks which one
                // holds the ad view.
                View layout = layoutInflater.inflate(R.layout.doodleads_admob, null);
                ((RelativeLayout) layout.findViewById((config.isBottomCenter) ? R.id.adContainerBottom : R.id.adContainerTop)).addView(mAdView);
                activity.addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            } else {
                bannerViewLoadedListener.onBannerViewLoaded(config.id, mAdView);
            }
            // The view starts hidden whichever way it was placed; show(true) reveals it once an ad
            // has loaded.
            mAdView.setVisibility(View.GONE);
            isShowing = false;
        } catch (Exception e) {
            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, e.toString());
        }
    }

    @Override
    public boolean isLoaded() {
        // Needs a live view and STATE_LOADED; once the ad is shown, state becomes STATE_USED and
        // this returns false.
        return this.mAdView != null && this.state == AdsBase.STATE_LOADED;
    }

    @Override
    public boolean isShowing() {
        return this.mAdView != null && this.isShowing;
    }

    @Override
    public void load() {
        // Skips while a request is in flight or an ad is loaded; from STATE_NONE, STATE_FAILED or
        // STATE_USED it sends a new request.
        if (this.state != AdsBase.STATE_REQUESTING && !isLoaded()) {
            this.state = AdsBase.STATE_REQUESTING;
            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "banner" + this.index + "  " + this.bufferIndex + " load request");
            if (this.mAdView != null) {
                this.mAdView.loadAd(this.adRequest);
            }
        }
    }

    @Override
    public boolean show(boolean show) {
        if (this.mAdView == null) {
            return false;
        }
        // Hiding changes only visibility and isShowing, not state, so a loaded but unshown ad
        // stays loaded.
        if (!show) {
            this.mAdView.setVisibility(View.GONE);
            this.isShowing = false;
            return true;
        }
        if (this.state == AdsBase.STATE_LOADED) {
            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "banner" + this.index + "  " + this.bufferIndex + " show");
            this.mAdView.setVisibility(View.VISIBLE);
            this.mAdView.setFocusable(true);
            this.mAdView.invalidate();
            this.isShowing = true;
            // Marking the ad used lets the next load fetch a fresh ad while this one stays on
            // screen.
            this.state = AdsBase.STATE_USED;
            return true;
        }
        // A banner already shown stays shown while its next ad loads.
        if (this.isShowing) {
            return true;
        }
        // With nothing loaded and nothing already visible, the view is kept hidden and false is
        // returned.
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "banner" + this.index + "  " + this.bufferIndex + " hide");
        this.mAdView.setVisibility(View.GONE);
        this.isShowing = false;
        return false;
    }

    @Override
    public void destroy() {
        if (this.mAdView != null) {
            this.mAdView.destroy();
        }
        // Nulling the view also stops a pending failure retry from loading again.
        this.mAdView = null;
    }
}
