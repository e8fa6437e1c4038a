/*
 * Builds one banner slot per config returned by the listener, creates each banner by class name
 * through reflection (at once or after a Handler delay) and starts loading all of them. Per-slot
 * visibility flags are kept in adVisible and replayed whenever a load succeeds or fails, or the
 * refresh timer fires. With EnableAutoPriority the slots act as one banner: show(boolean) displays
 * the first slot, in index order, that reports a successful show and hides the rest. Without it,
 * only slot 0 is used by the shared-flag methods. A BannerTimer is created on the first success of
 * a slot with a positive refreshRate; it calls back OnRefreshTimer, which re-shows on the UI
 * thread.
 */
package com.quatador.helper;

import android.os.Handler;

public class BannerManager {
    private static final String TAG = " BannerManager ";
    /**
     * Indexed like adConfigs; a slot stays null when its type is neither Admob nor UnityAds or
     * when reflective creation returns null, and every loop skips null slots.
     */
    private BannerBase[] adView;
    /**
     * Requested visibility per slot, recorded even when the slot has no banner, so it can be
     * replayed later.
     */
    private boolean[] adVisible;
    private BannerConfig[] adConfigs;
    private int bannerCount = 0;
    private BannerTimer bannerTimer;
    private DoodleAdsListener listener;
    /**
     * -1 means no slot chosen; under auto-priority OnRefreshTimer then falls back to slot 0's
     * flag.
     */
    private int showingIndex = -1;
    private boolean isRefreshing = false;
    // 假如多个哪怕其中之一条在轮询播放 则认为播放
    public static boolean EnableAutoPriority = true;
    public static boolean EnableAutoReload = false;
    /**
     * Milliseconds, passed straight to Handler.postDelayed: 60*1000 = 60000 ms, one minute.
     */
    public static long  TIME_FailedReload=60*1000;

    /**
     * Returns early on a null listener, a thrown exception or an empty config array, leaving
     * bannerCount at 0 and the arrays null, so later loops run zero times.
     */
    public BannerManager(DoodleAdsListener listener) {
        this.listener = listener;
        if (listener != null) {
            try {
                adConfigs = listener.getAdmobBannerConfigs();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        if (adConfigs == null || adConfigs.length <= 0) {
            return;
        }
        bannerCount = adConfigs.length;
        adView = new BannerBase[bannerCount];
        adVisible = new boolean[bannerCount];

        for (int i = 0; i < bannerCount; i++) {
            adVisible[i] = false;
        }
        // new Handler() binds to the calling thread's looper; until the posted creation runs,
        // every slot is null and isBannerLoaded reports false.
        if (DoodleAds.DELAY_CreateBanner) {
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            createAllBanners();
                        }
                    }, DoodleAds.TIME_BANNER_DELAY);
        } else {
            createAllBanners();
        }
    }

    /**
     * A null result from reflectCreate leaves that slot null; loading starts only after every slot
     * has been tried.
     */
    private void createAllBanners() {

        for (int i = 0; i < bannerCount; i++) {
            if (adConfigs[i].type == AdsType.Admob) {
                Object created = DoodleAds.reflectCreate("com.quatador.helper.BannerAdmob");
                if (created != null) {
                    adView[i] = (BannerBase) created;
                    adView[i].create(adConfigs[i], i, listener, this);
                }
            } else if (adConfigs[i].type == AdsType.UnityAds) {
                Object created = DoodleAds.reflectCreate("com.quatador.helper.BannerUnityAds");
                if (created != null) {
                    adView[i] = (BannerBase) created;
                    adView[i].create(adConfigs[i], i, listener, this);
                }
            }
        }
        loadAllAds(bannerCount);

    }

    /**
     * Stops at bannerCount even if ad_count is larger; an exception from one load aborts the
     * remaining slots.
     */
    private void loadAllAds(int ad_count) {
        try {
            for (int i = 0; i < ad_count; i++) {
                if (i < bannerCount) {
                    if (adView[i] != null) {
                        // Marks the slot as loading before load(). onAdLoadFailed checks each
                        // slot's state for STATE_FAILED to decide on a full reload.
                        adConfigs[i].state = AdsBase.STATE_REQUESTING;
                        adView[i].load();
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the timer's executor thread: the timer is stopped first so the next tick cannot fire
     * again, and the show work is moved to the UI thread.
     */
    public void OnRefreshTimer() {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "time to refresh! " + showingIndex);
        bannerTimer.stopTimer();
        this.isRefreshing = true;
        listener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isBannerLoaded()) {
                    if (!EnableAutoPriority) {
                        if (showingIndex != -1) {
                            show(showingIndex, adVisible[showingIndex]);
                        }
                    } else {
                        // 默认一开始showingIndex为-1
                        if (showingIndex == -1) {
                            show(adVisible[0]);
                        } else {
                            show(adVisible[showingIndex]);
                        }
                    }
                }
            }
        });
    }

    /**
     * If any destroy throws, it returns before clearing anything; otherwise bannerCount 0 makes
     * later loops run zero times.
     */
    public void destroyBanner() {
        try {
            for (int i = 0; i < bannerCount; ++i) {
                if (adView[i] != null) {
                    adView[i].destroy();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        adView = null;

        bannerCount = 0;
        if (bannerTimer != null) {
            bannerTimer.dispose();
            bannerTimer = null;
        }
    }

    public boolean isBannerLoaded() {
        if (EnableAutoPriority) {
            for (int i = 0; i < bannerCount; i++) {
                if (isBannerLoaded(i)) {
                    return true;
                }
            }
            return false;
        } else {
            return isBannerLoaded(0);
        }
    }

    /**
     * Out-of-range ids, a cleared adView and empty slots give false; exceptions are logged and
     * also give false.
     */
    public boolean isBannerLoaded(int itemId) {
        try {
            if (itemId < 0 || itemId > bannerCount) {
                return false;
            } else if (adView != null && adView[itemId] != null) {
                return adView[itemId].isLoaded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isBannerVisible() {
        if (EnableAutoPriority) {
            for (int i = 0; i < bannerCount; i++) {
                if (adVisible[i]) {
                    return true;
                }
            }
            return false;
        } else {
            return isBannerVisible(0);
        }
    }

    public boolean isBannerVisible(int itemId) {
        try {
            if (itemId < 0 || itemId > bannerCount) {
                return false;
            }
            return adVisible[itemId];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The full reload is scheduled only when every slot reports STATE_FAILED and EnableAutoReload is
     * on. Otherwise the failed slot's visibility is reapplied, so another loaded slot can take its
     * place.
     */
    public void onAdLoadFailed(int itemId) {
        // Stays true only when every slot is STATE_FAILED; with bannerCount 0 the loop never runs
        // and it stays true.
        boolean all = true;
        try {
            for (int i = 0; i < bannerCount; i++) {
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "load state=" + adConfigs[i].state);
                if (adConfigs[i].state != AdsBase.STATE_FAILED) {
                    all = false;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (!all) {
            if (isBannerLoaded()) {
                show(adVisible[itemId]);
            }
        }
        if (all && EnableAutoReload) {
            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "all ads load failed, reload all ads in " + BannerManager.TIME_FailedReload + " seconds");
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            // loadAllAds resets each slot to STATE_REQUESTING, so the next
                            // all-failed check starts fresh.
                            loadAllAds(bannerCount);
                        }
                    }, BannerManager.TIME_FailedReload);

        }
    }

    /**
     * All slots share one timer, and each success restarts it from the current tick, so with
     * several slots the most recent success sets the next refresh.
     */
    public void onAdLoadSuccess(int itemId)
    {
        // A banner with a refresh rate is shown again every refreshRate seconds.
        if (adConfigs[itemId].refreshRate > 0) {
            if (bannerTimer == null) {
                bannerTimer = new BannerTimer(this);
            }
            bannerTimer.startTimer(adConfigs[itemId].refreshRate);
        }
        if (EnableAutoPriority) {
            // Under auto-priority a success replays the flag through show(boolean), which may
            // display an earlier slot instead of this one.
            this.show(adVisible[itemId]);
        } else {
            this.show(itemId, adVisible[itemId]);
        }

    }


    BannerViewLoadedListener bannerViewLoadedListener;

    public void setBannerViewLoadedListener(BannerViewLoadedListener listener) {
        bannerViewLoadedListener = listener;
    }

    /**
     * Showing gives true to each slot in order until one's show() returns true, then false to
     * every later non-null slot; e.g. with slots 0..2 present, if slot 0 returns false and slot 1
     * true, slot 2 is hidden. Afterwards every flag is overwritten with isVisible, so the shared
     * state records the request even for slots that did not show.
     */
    public void show(boolean isVisible) {
        if (EnableAutoPriority) {
            if (!isVisible) {
                for (int i = 0; i < bannerCount; i++) {
                    show(i, isVisible);
                }
            } else {
                boolean shown = false;
                for (int i = 0; i < bannerCount; i++) {
                    if (adView != null && adView[i] != null) {
                        if (shown) {
                            show(i, false);
                        } else {
                            if (show(i, true))
                                shown = true;
                        }
                    }
                }
            }

            for (int i = 0; i < bannerCount; i++) {
                adVisible[i] = isVisible;
            }
        } else {
            show(0, isVisible);
        }

    }

    /**
     * 显示某个位置的广告
     *
     * @param itemId    位置id
     * @param isVisible 是否显示
     */
    public boolean show(int itemId, boolean isVisible) {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " show banner called: visible=" + isVisible + " index=" + itemId);
        try {
            if (itemId < 0 || itemId >= bannerCount) {
                return false;
            } else {
                adVisible[itemId] = isVisible;
                if (adView != null && adView[itemId] != null) {
                    adView[itemId].load();
                    return adView[itemId].show(isVisible);
                }
            }
        } catch (Exception e) {
            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, e.toString());
        }
        return false;
    }

}
