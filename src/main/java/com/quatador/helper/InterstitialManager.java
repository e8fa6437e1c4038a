/*
 * Builds one InterstitialBase per entry of the listener's interstitial configs, by reflection,
 * either at once or from a delayed runnable, and keeps them in mAds at the same index as
 * mAdConfigs. Each ad is created with its 1-based depth and this manager, so ads can report back
 * through onAdLoadFailed, onInterstitialAdLoaded and onInterstitialAdClosed. These either forward
 * to the listener or schedule a reload of all ads with a growing delay. Showing goes through
 * show(), which asks slot 0; through show(String), which picks the first loaded slot whose config
 * accepts the place; or through the per-type variants. showOnLoaded records a deadline when show()
 * refuses, and checkShowOnLoaded consumes it.
 */
package com.quatador.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;

public class InterstitialManager {

	private static final String TAG="InterstitialManager";
    /**
     * When false, onAdLoadFailed returns at once and no automatic reload is ever scheduled.
     */
    public static boolean autoRequestAfterAllFailed =true;
	private InterstitialBase mAds[];
	private int TOTALROUND=2;
	/**
	 * In seconds, multiplied by 1000 when posted. It is private and changed only in
	 * onAdLoadFailed, so the growth carries over from one all-failed round to the next on this
	 * instance.
	 */
	private int delayTime=5;
    private int totalAdsCount;
	private DAdsConfig mAdConfigs[];
    /**
     * Absolute System.currentTimeMillis deadline, set by setupShowOnLoaded.
     */
    private long showOnLoadedBefore;
    private boolean showOnLoadedCanceled;
	private DoodleAdsListener listener;
	public static long TIME_MIN_SHOW_INTERVAL=200;			//两次切换间隔不允许太快
	/**
	 * show() rejects calls within TIME_MIN_SHOW_INTERVAL of this value. Starting at 0, it lets the
	 * first call through.
	 */
	public long timeLastSuccess = 0;
    private int totalShowTimes = 0;
    public static boolean isShowInterstitialSuccess;
	public InterstitialManager(DoodleAdsListener listener){
		this.listener=listener;
        totalAdsCount = 0;
        try {
            // If the listener throws or returns null or an empty array, totalAdsCount stays 0.
            // mAds is then empty and every loop below runs zero times.
            mAdConfigs = listener.getInterstitialConfigs();
            if (mAdConfigs!=null && mAdConfigs.length>0) {
                totalAdsCount = mAdConfigs.length;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Sized before any creation, so loops bounded by totalAdsCount can index mAds safely even
        // while creation is delayed.
        mAds = new InterstitialBase[totalAdsCount];
        try {
            // Creation needs a non-null activity; without one every slot stays null.
            if (totalAdsCount > 0 && listener.getActivity()!=null) {
                // With delayed creation, every slot of mAds stays null until the posted runnable
                // runs, and the loops skip null slots.
                if (DoodleAds.DELAY_CreateIntestitial) {
                    // The no-argument Handler uses the calling thread's Looper, so the constructor
                    // must run on a thread that has one; otherwise the exception is caught here
                    // and nothing is created.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            createAllInterstitials();
                        }
                    }, DoodleAds.TIME_INTERSTITIAL_DELAY);
                } else {
                    createAllInterstitials();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
	}


    /**
     * Replaces mAds with a fresh array and fills slot k from mAdConfigs[k]. A null config or a
     * null reflective result leaves the slot null.
     */
    private void createAllInterstitials() {
        if(totalAdsCount>0){
            mAds=new InterstitialBase[totalAdsCount];
            for(int k=0;k<totalAdsCount;k++){
                Object o=null;
                if(mAdConfigs[k]!=null) {
                    AdsType type = mAdConfigs[k].type;
                    if (type == AdsType.Admob) {
                        String classDefName = "com.quatador.helper.InterstitialAdmob";
                        o = DoodleAds.reflectCreate(classDefName);
                    } else if (type == AdsType.Facebook) {
                        // Facebook-type slots stay null below API 17.
                        if(DoodleAds.SDK_Version<Build.VERSION_CODES.JELLY_BEAN_MR1){
                            o=null;
                        }else {
                            String classDefName = "com.quatador.helper.InterstitialFacebook";
                            o = DoodleAds.reflectCreate(classDefName);
                        }
                    } else if (type == AdsType.UnityAds) {
                        String classDefName = "com.quatador.helper.InterstitialUnityAds";
                        o = DoodleAds.reflectCreate(classDefName);
                    } else if (type == AdsType.Vungle) {
                        String classDefName = "com.quatador.helper.InterstitialVungle";
                        o = DoodleAds.reflectCreate(classDefName);
                    } else if (type == AdsType.IronSource) {
                        String classDefName = "com.quatador.helper.InterstitialIronSource";
                        o = DoodleAds.reflectCreate(classDefName);
                    } else {
                        // The throw ends the loop, so slots after k stay null. On the immediate
                        // path the constructor's catch absorbs it; the delayed runnable has no
                        // catch.
                        throw new RuntimeException("no interstitial ads type class found: " + mAdConfigs[k].type);
                    }


                    if (o != null) {
                        mAds[k] = (InterstitialBase) o;
                        // k + 1 is the 1-based depth that checkShowOnLoaded maps back with depth -
                        // 1.
                        mAds[k].create(mAdConfigs[k], k + 1, listener, this);
                    }
                }
            }
        }
    }

    /**
     * Returns false for a null context, a missing service, no active network or any exception;
     * otherwise it returns NetworkInfo.isAvailable.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        if (context == null)
        {
            return false;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info!=null) {
                    return info.isAvailable();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }


    private void setupShowOnLoaded(long timeout) {
        // For example, a 3000 ms timeout set at time T gives T + 3000; a checkShowOnLoaded call
        // after that only clears and logs the timeout.
        showOnLoadedBefore = System.currentTimeMillis() + timeout;
        showOnLoadedCanceled=false;
    }

    public void cancelShowOnLoaded() {
        // Only marks the pending show; it stays recorded until the next checkShowOnLoaded clears
        // it.
        showOnLoadedCanceled=true;
    }


    /**
     * Acts on a pending show at most once. Whether it timed out, was cancelled or showed
     * mAds[depth - 1], the pending state is cleared afterwards. A showOnLoadedBefore of 0 means
     * nothing is pending.
     */
    public void checkShowOnLoaded(int depth)
    {

        if (showOnLoadedBefore==0)
            return;
        // Timeout is tested before cancellation, so a request that is both expired and cancelled
        // is logged as a timeout.
        if (System.currentTimeMillis() > showOnLoadedBefore) {
            clearShowOnLoaded();
            DoodleAds.logInfo(DoodleAds.LogMainTitle,TAG,"show_interstitial_on_loaded timeout" + depth);
            return;
        }

        if(showOnLoadedCanceled){
            clearShowOnLoaded();
            DoodleAds.logInfo(DoodleAds.LogMainTitle,TAG, "show_interstitial_on_loaded canceled"+depth);
            return;
        }

        // depth is 1-based, as the ads are created with it. An out-of-range depth is ignored rather
        // than throwing, but it still clears the pending show.
        if(depth>=1 && depth<=mAds.length){
            if(mAds[depth-1]!=null){
                 mAds[depth-1].show();
            }
        }

        clearShowOnLoaded();
        DoodleAds.logInfo(DoodleAds.LogMainTitle,TAG, "show_interstitial_on_loaded deferred"+depth);
    }

    public void clearShowOnLoaded() {
        showOnLoadedBefore=0;
        showOnLoadedCanceled=false;
    }


    /**
     * Slots are nulled but the array keeps its length, so later loops still run and find only
     * nulls; hasAdsReady then returns false.
     */
    public void destroyInterstitial(){
           for(int i=0;i<totalAdsCount;i++){
            if( mAds[i]!=null) {
                mAds[i].destroy();
            }
            mAds[i] = null;
        }
    }

    public boolean hasAdsReady(){
        for(int i=0;i<totalAdsCount;i++){
            // Returns on the first slot that exists and is loaded; with no slots it returns false.
            if( mAds[i]!=null && mAds[i].isLoaded()) {
                DoodleAds.logInfo(DoodleAds.LogMainTitle,TAG,"hasAdsReady "+i);
                return true;
            }
        }
        return false;
    }

    /**
     * count caps how many leading slots are loaded. For example, count 6 with 3 ads loads slots 0
     * to 2 and then breaks. An exception from one load skips the rest.
     */
    public void loadAllAdsCount(int count){  //reload scheduled by onAdLoadFailed
        try {
            for (int i = 0; i < count; i++) {
                if (i < totalAdsCount) {
                    if (mAds[i] != null)
                        mAds[i].load();
                }
                else break;

           }
       }catch(Exception e){
            e.printStackTrace();
       }
    }

    /**
     * Schedules a reload only when every created ad reports STATE_FAILED; null slots don't block
     * it. The delay doubles from 5 seconds (10, 20, 40) and is capped at 60. Offline it is set to
     * 240, and the next round doubles that to 480, which the cap brings back to 60.
     */
    public void onAdLoadFailed(int depth) {
        if (!autoRequestAfterAllFailed) return;

	    boolean noLoadFailed=false;
        for(int k=0;k<totalAdsCount;k++) {
            // One created ad not in STATE_FAILED is enough to skip the reload. If every slot is
            // null, the flag stays false and a reload is still scheduled.
            if (mAds[k] != null && mAds[k].getAdsLoadState() != InterstitialBase.STATE_FAILED) {
                noLoadFailed = true;
                break;
            }
        }
        if(!noLoadFailed){
            delayTime*=2;
            if(delayTime>60) delayTime=60;		//最大60秒重新请求一次
            // The offline check comes after the cap, so 240 seconds stands for this round.
            if (!isNetworkAvailable(listener.getActivity())) {
                delayTime = 240;
            }
            DoodleAds.logInfo(DoodleAds.LogMainTitle,TAG, "all ads load failed, reload all ads in " + delayTime + " seconds");
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Loads at most the first six slots, whatever totalAdsCount is.
                    loadAllAdsCount(6);
                }
            }, delayTime * 1000);
        }
    }


    public void onInterstitialAdLoaded(int depth) {
    	DoodleAds.logInfo(DoodleAds.LogMainTitle,TAG, " onInterstitialAdLoaded " +depth);
        try {
            // Exceptions thrown by the listener are printed and swallowed so the calling ad is not
            // interrupted.
            if (listener != null)
                listener.onInterstitialAdLoaded();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void onInterstitialAdClosed() {
        try {
            if (listener != null)
                listener.onInterstitialAdClosed();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rejects calls made within TIME_MIN_SHOW_INTERVAL of timeLastSuccess. Otherwise it asks slot
     * 0, if there is one, to show and returns true; true means the show was requested, not that an
     * ad was loaded.
     */
    public boolean show(){
        long timeNow = System.currentTimeMillis();
       if (timeNow - timeLastSuccess < TIME_MIN_SHOW_INTERVAL) {
           DoodleAds.logError(DoodleAds.LogMainTitle,TAG, " show interstitial is called! but too short time interval<" + TIME_MIN_SHOW_INTERVAL);
           return   false;
       }
        DoodleAds.logInfo(DoodleAds.LogMainTitle,TAG, " show interstitial is called! totalCount="+totalAdsCount);
       // Returns true even when slot 0 is missing.
       if (totalAdsCount > 0 && mAds[0] != null) {
           mAds[0].show();
       }
        return true;
    }

    public void show(String showPlace){
        DoodleAds.logInfo(DoodleAds.LogMainTitle,TAG, "show interstitial with showPlace:"+showPlace);
        boolean isShowSucc = false;

        // Only the null or empty place falls back to show() and its interval check. The placed
        // path below has no interval check and considers only loaded slots, in index order.
        if (showPlace == null || showPlace.equals("")) {
            show();
            return;
        }

        for(int k=0;k<totalAdsCount;k++) {
            if (mAdConfigs[k] != null && mAdConfigs[k].checkShowPlace(showPlace)) {
                if (mAds[k] != null && mAds[k].isLoaded()) {
                    mAds[k].show();
                    isShowSucc = true;
                    break;
                }
            }
        }
        if (isShowSucc) {
            DoodleAds.logInfo(DoodleAds.LogMainTitle,TAG,"show interstitial success showPlace:" + showPlace);
        }
        else {
            DoodleAds.logInfo(DoodleAds.LogMainTitle,TAG,"show interstitial failed showPlace:" + showPlace);
        }
    }

    /**
     * Counts configs of type AdsType.Admob in index order, including ones whose ad is null, and
     * shows every one after the first times. For example, with times 1 and such configs at slots
     * 0, 2 and 4, it skips slot 0 and calls show on slots 2 and 4.
     */
    public void showAdmob(int times){
        int time = 0;
        for(int k=0;k<totalAdsCount;k++) {
            if(mAdConfigs[k]!=null) {
                if (mAdConfigs[k].type == AdsType.Admob) {
                    time++;
                    if(time > times && mAds[k] != null)
                    {
                        mAds[k].show();
                    DoodleAds.logInfo(DoodleAds.LogMainTitle,TAG, "show admob interstitial success"+times);
                    }
                }
            }
        }
    }

    /**
     * Same counting as showAdmob, applied to configs of type AdsType.Facebook.
     */
    public void showFacebook(int times){
        int time = 0;
        for(int k=0;k<totalAdsCount;k++) {
            if(mAdConfigs[k]!=null) {
                if (mAdConfigs[k].type == AdsType.Facebook) {
                    time++;
                    if(time > times && mAds[k] != null)
                    {
                        mAds[k].show();
                        DoodleAds.logInfo(DoodleAds.LogMainTitle,TAG, "show facebook interstitial success "+times);
                    }
                }
            }
        }
    }

    public void showOnLoaded(long timeoutMilsec) {
        // show() returns false only for the interval rejection, so a deadline is recorded only
        // then. After a true result nothing is left pending.
        if (!show()){
            setupShowOnLoaded(timeoutMilsec);
        }
    }

}
