/*
 * Abstract base for reward video ads: subclasses implement init, readiness and showing by
 * placement, while load, pause and resume default to no-ops. reloadAllHigherPriorityAds asks the
 * owning manager to load slots up to this ad's depth.
 */
package com.quatador.helper;

	public abstract  class VideoAdsBase extends AdsBase {
		public  abstract  void init(DAdsConfig adsConfig, DoodleAdsListener listener);
		public abstract  boolean IsVideoAdsReady(String placementId);
		public abstract  boolean ShowRewardVideoAds(String placementId);
		public  abstract  void onDestroy();
        public  void onPause(){};
        public  void onResume(){};
        public  void LoadVideoAds(String placementId){};
        public VideoAdsManager manager;


		public  void reloadAllHigherPriorityAds(){
			if(manager!=null ){
				manager.loadVideoAds(depth);
			}
		}
	}
