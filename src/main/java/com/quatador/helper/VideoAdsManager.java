/*
 * Creates reward video ads by reflection from the listener's video configs, but only inside a
 * runnable posted by the constructor when DoodleAds.DELAY_CreateVideoAds is set. The runnable
 * turns a non-zero setup result into a toast from videoErrMsg. Slots follow the config index, and
 * each ad gets depth k + 1 and a back reference, so it can call loadVideoAds for the slots up to
 * its own. showVideoAds rotates its starting slot, enforces a minimum interval and reloads
 * everything when nothing shows. Pause and resume are forwarded only to AdsType.Admob and
 * AdsType.Facebook slots.
 */
package com.quatador.helper;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import java.lang.reflect.Method;

public class VideoAdsManager {
    private static final String TAG="VideoAdsManager ";
    private VideoAdsBase[] mAds;
    private int totalAdsCount;
    private DAdsConfig[] mAdConfigs;
    /**
     * Starting slot for the next showVideoAds; advanced only under the RoundRobin strategy.
     */
    private int showTimes=0;
    public static long TIME_MIN_SHOW_INTERVAL=200;
    public long timeLastSuccess = 0;                                //avoid two show continuously
    private DoodleAdsListener listener;

    /**
     * While true, reaching a second AdsType.Admob config makes createAllAds return 4 right after
     * creating that slot, so later slots stay null.
     */
    public static boolean AdmobVersionLow=true;

    /**
     * Indexed by createAllAds' return code; entry 0 matches success and is never toasted.
     */
    private static String[] videoErrMsg={
            "OK",
            "UnityAds Error, no placement.",
            "Admob Error, com.google.android.gms.ads.APPLICATION_ID not-found in AndroidManifest.",
            "Admob Error, google play services version is not correct, use 17.2.0.",
            "Admob Error, multi admob reward must use mediation-admobhigh-x.jar!",
            "Jar Error, Missing mediation-xxx.jar."
    };




    public VideoAdsManager(DoodleAdsListener listener){
        this.listener=listener;

        // Until the delayed runnable runs, totalAdsCount is 0, so every loop in this class does
        // nothing.
        totalAdsCount = 0;

        if(DoodleAds.DELAY_CreateVideoAds) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    int errCode=createAllAds();
                    // Codes outside 1 to 5 are not toasted.
                    if(errCode>0 && errCode< videoErrMsg.length ){
                             DoodleAds.toastError(videoErrMsg[errCode]);
                    }

                }
            }, DoodleAds.TIME_VIDEOADS_DELAY);
        }

    };

    /**
     * Returns the first error code met and stops, leaving earlier slots created and later ones
     * null. If reading the configs throws, including when the listener returns null, totalAdsCount
     * stays 0 and the result is 0.
     */
    private int createAllAds() {
        try {
            mAdConfigs = listener.getVideoAdsConfigs();
            totalAdsCount = mAdConfigs.length;
        }catch (Exception e){
            e.printStackTrace();
    }


        if(totalAdsCount<=0) return 0;
        DoodleAds.logInfo(DoodleAds.LogMainTitle,TAG," create video ads "+ totalAdsCount);

        mAds=new VideoAdsBase[totalAdsCount];
        int admobnum=0;
        for(int k=0;k<mAdConfigs.length;k++) {
            mAds[k]=null;
           if(mAdConfigs[k]!=null){
               String className=null;
               if(mAdConfigs[k].type== AdsType.UnityAds){
                   // An AdsType.UnityAds config without a placement aborts creation with code 1.
                   if(mAdConfigs[k].placement==null || mAdConfigs[k].placement.equals(""))
                       return 1;
                   className="com.quatador.helper.VideoUnityAdsSingle";
              }else if(mAdConfigs[k].type== AdsType.Admob){
                   admobnum++;
                   // The manifest checks apply only from the second AdsType.Admob config on. A
                   // failed metadata lookup is printed and creation continues.
                   if(admobnum>1){
                       try {
                           ApplicationInfo ai=listener.getActivity().getPackageManager().getApplicationInfo(listener.getActivity().getPackageName(),PackageManager.GET_META_DATA);
                           String key="com.google.android.gms.ads.APPLICATION_ID";
                           String appId= ai.metaData.getString(key);
                           if(appId==null || appId.equals("")) {
                               return 2;
                           }
                           else{
                               key="com.google.android.gms.version";
                               int gmsVersion=ai.metaData.getInt(key);
                               DoodleAds.logInfo(DoodleAds.LogMainTitle,TAG," admob version= "+gmsVersion);
                               // An installed version value below 12451000 aborts with code 3.
                               if(gmsVersion<12451000){
                                   return 3;
                               }

                           }
                       }catch(Exception e){
                           e.printStackTrace();
                       }
                   }

                                className="com.quatador.helper.VideoAdmobSingle";
               }
               else if(mAdConfigs[k].type== AdsType.Vungle){
                   className="com.quatador.helper.VideoVungleSingle";
               }else if(mAdConfigs[k].type== AdsType.IronSource){
                   // Below API 11 for IronSource and API 17 for Facebook, as for any unlisted
                   // type, className stays null; the slot is logged and left null.
                   if(DoodleAds.SDK_Version<Build.VERSION_CODES.HONEYCOMB)className=null;
                   else className="com.quatador.helper.VideoIronSourceSingle";
              }else if(mAdConfigs[k].type== AdsType.Facebook){
                   if(DoodleAds.SDK_Version<Build.VERSION_CODES.JELLY_BEAN_MR1)className=null;
                   else className="com.quatador.helper.VideoFacebookSingle";
                }
               if(className!=null) {
                   try {
                       // Any reflection failure, or an exception thrown by init, returns 5.
                       // mAds[k] is assigned only after init succeeds, so that slot stays null.
                       Class<?> theClass = Class.forName(className);
                       Object o = DoodleAds.reflectCreate(className);
                       Method method = theClass.getMethod("init", DAdsConfig.class, DoodleAdsListener.class);
                       method.invoke(o, mAdConfigs[k],listener);
                       mAds[k]=(VideoAdsBase)o;
                       // With depth k + 1, reloadAllHigherPriorityAds makes loadVideoAds cover
                       // indices 0 through k, this slot included.
                       mAds[k].depth=k+1;
                       mAds[k].manager=this;
                   } catch (Exception e) {
                       e.printStackTrace();
                       return 5;
                   }
               }else{
                   DoodleAds.logError(DoodleAds.LogMainTitle," create videoads failed! "+mAdConfigs[k].type,"ClassNotFound");
               }

               if(admobnum>1 && AdmobVersionLow ){
                     return 4;
               }
           }
        }

        return  0;
    }

    /**
     * A null showPlace skips the placement filter; otherwise only slots whose config accepts
     * showPlace count.
     */
    public boolean isVideoAdsReady(String showPlace){
            for(int i=0;i<totalAdsCount;i++){
                // Readiness is asked with the config's placement, not with showPlace.
                if(showPlace!=null) {
                    DAdsConfig adsConfig = mAdConfigs[i];
                    if (adsConfig == null || adsConfig.checkShowPlace(showPlace) == false) continue;
                }

                VideoAdsBase ads = mAds[i];
                if (ads != null && ads.IsVideoAdsReady(mAdConfigs[i].placement) == true){
                    return true;
                }
            }

        return false;
    }

    /**
     * depth is the count of leading slots to try, run on the UI thread; for example, depth 2 loads
     * slots 0 and 1 if they are not already ready. Ready slots are left alone.
     */
    public void loadVideoAds(final int depth){  // called by reloadAllHigherPriorityAds and reloadAllVideoAds
        DoodleAds.logInfo(DoodleAds.LogMainTitle,TAG,"load allVideoAds depth<"+depth);
        listener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(int i=0;i<depth;i++){
                    if(i<totalAdsCount) {
                        if(mAds[i]!=null && mAdConfigs[i]!=null && mAds[i].IsVideoAdsReady( mAdConfigs[i].placement)==false) {
                            mAds[i].LoadVideoAds(mAdConfigs[i].placement);
                        }
                    }
                }
            }
        });
    }



    /**
     * Slots are not nulled, so the ads stay in mAds after this.
     */
    public void onDestroy() {
        DoodleAds.logInfo(DoodleAds.LogMainTitle,TAG," onDestroy");
        for(int k=0;k<totalAdsCount;k++) {
              if(mAds[k]!=null) {
                  mAds[k].onDestroy();
              }
        }
    }

    public void onPause() {
        DoodleAds.logInfo(DoodleAds.LogMainTitle,TAG," onPause");
            for(int k=0;k<totalAdsCount;k++) {
                 if(mAds[k]!=null) {
                      VideoAdsBase ads=mAds[k];
                     AdsType type=mAdConfigs[k].type;
                     // Slots of other types get no pause or resume calls.
                     if(type==AdsType.Admob || type==AdsType.Facebook ) {
                            ads.onPause();
                        }
                 }
            }
    }

    public void onResume() {
        DoodleAds.logInfo(DoodleAds.LogMainTitle,TAG," onResume");
        for(int k=0;k<totalAdsCount;k++) {
            if(mAds[k]!=null) {
                VideoAdsBase ads=mAds[k];
                AdsType type=mAdConfigs[k].type;
                if(type==AdsType.Admob || type==AdsType.Facebook){
                    ads.onResume();
                }
            }
        }
    }



    public void reloadAllVideoAds() {
        // Passing totalAdsCount covers every slot.
        loadVideoAds(totalAdsCount);
    }



    public void showVideoAds(){
        showVideoAds(null);
    }

    /**
     * Tries slots starting at showTimes and wrapping around. For example, with 3 slots and
     * showTimes 2, the order is 2, 0, 1. The first ready slot that accepts showPlace and shows
     * successfully wins.
     */
    public void showVideoAds(String showPlace) {
        boolean showOK=false;
        long now=System.currentTimeMillis();
        if(now-timeLastSuccess<TIME_MIN_SHOW_INTERVAL){
               DoodleAds.logError(DoodleAds.LogMainTitle,TAG, " show videoAds is called! but too short time now="+now+"  last="+ timeLastSuccess+" "+TIME_MIN_SHOW_INTERVAL);
             return;
         }

        for(int i=0;i<totalAdsCount;i++){
            // Slots failing the placement filter are passed over without affecting the rotation.
            int depth=(i+showTimes)%totalAdsCount;

            if(showPlace!=null) {
                DAdsConfig adsConfig=mAdConfigs[depth];
                if(adsConfig==null || adsConfig.checkShowPlace(showPlace)==false) continue;
            }

            VideoAdsBase ads=mAds[depth];
            if(ads==null || ads.IsVideoAdsReady(mAdConfigs[depth].placement)==false);
            else{
                // A false result from ShowRewardVideoAds moves on to the next slot.
                if(mAds[depth].ShowRewardVideoAds(mAdConfigs[depth].placement)==true) {
                    DoodleAds.logInfo(DoodleAds.LogMainTitle,TAG,"show VideoAds success depth=" + depth + "  start=" + showTimes);
                    if(DoodleAds.videoShowStrategy == DoodleAds.VideoShowStrategy.RoundRobin) {
                        // The start advances by one from the previous start, not from the slot
                        // shown. For example, with 3 slots and showTimes 0, if slot 0 isn't ready
                        // and slot 1 shows, showTimes becomes 1.
                        showTimes = (showTimes + 1) % totalAdsCount;
                    }
                    // Records the time the call started, which feeds the interval check on the
                    // next call.
                    timeLastSuccess = now;
                    showOK=true;
                    break;
                }
             }
        }
        if(showOK==false){
            DoodleAds.logInfo(DoodleAds.LogMainTitle,TAG, "show VideoAds failed");
            // Any failure, including no slot accepting showPlace, reloads every slot; the interval
            // rejection above returns before reaching this.
            reloadAllVideoAds();
        }
    }

}
