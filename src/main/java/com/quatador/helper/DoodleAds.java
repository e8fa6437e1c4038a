/*
 * Exposes every ad operation as a static method over one shared instance that onCreate builds. The
 * constructor initializes Google Mobile Ads, and Audience Network when that class is on the
 * classpath, both by reflection. It then builds an interstitial, banner and video manager, but
 * only for each config array the listener returns non-null. Each public static method forwards to
 * a private instance method that posts the work to mHandler, so manager calls run on the handler's
 * thread. Timed interstitial requests become messages that MyHandler.handleMessage dispatches.
 * Exceptions are printed and swallowed, so any call made before onCreate or after onDestroy does
 * nothing, and the getters return false.
 */
package com.quatador.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.Method;

public class DoodleAds {
	public static int IMMERSIVE_MODE = -1;
	/**
	 * Gates logInfo and logError; when false, both are no-ops, and so is toastError.
	 */
	public static boolean DEBUG = true;
	/**
	 * When true, the constructor prints to stdout the milliseconds elapsed since it started, at
	 * each init stage.
	 */
	public static boolean DEBUG_TIME = false;
	/**
	 * Overwritten in the constructor with Build.VERSION.SDK_INT; if that read fails, it keeps 9,
	 * which is below 14, so the constructor stops before any ad SDK is initialized.
	 */
	public static int SDK_Version = 9;

	public enum VideoShowStrategy {
		FirstFirst, RoundRobin
	}

	/**
	 * Static, so a strategy set through setVideoShowStrategy applies without an instance and
	 * survives onDestroy.
	 */
	public static VideoShowStrategy videoShowStrategy = VideoShowStrategy.FirstFirst;
	/**
	 * Message codes for MyHandler: ON_LOADED carries an int in arg1, and ShowPlace carries a
	 * String in obj.
	 */
	private static final int SHOW_INTERSTITIAL = 2;
	private static final int SHOW_INTERSTITIAL_ON_LOADED = 3;
	private static final int SHOW_INTERSTITIAL_ShowPlace = 4;
	public static boolean DELAY_CreateBanner = true;
	public static boolean DELAY_CreateIntestitial = true;
	public static boolean DELAY_CreateVideoAds = true;

	private  final static String unityAdsName = "com.quatador.helper.UnityAdsManager";
	private  final static String ironSourceName = "com.quatador.helper.IronSourceAdsManager";
	private  final static String vungleName = "com.quatador.helper.VungleAdsManager";
	public static long TIME_BANNER_DELAY = 200;
	public static long TIME_INTERSTITIAL_DELAY = 300;
	public static long TIME_VIDEOADS_DELAY = 200;
	/**
	 * Each of these stays null when the listener gave no config for it; calls on it then throw a
	 * NullPointerException, which the wrappers catch.
	 */
	private InterstitialManager interstitialHelper;
	private BannerManager bannerHelper;
	private VideoAdsManager videoAdsManager;
	/**
	 * Built with the no-arg Handler constructor during construction, so it is bound to the Looper
	 * of the thread that calls onCreate, and that thread needs a Looper.
	 */
	private MyHandler mHandler = new MyHandler();

	/**
	 * Assigned in the constructor and again by onCreate; every static method reaches the managers
	 * through it.
	 */
	private static DoodleAds _instance;

	public static String LogMainTitle = "DoodleAds";

	public static void logInfo(String title, String method, String s) {
		if (DEBUG) {
			Log.d(title, " " + method + "  " + s);
		}
	}

	public static void logError(String title, String method, String s) {
		if (DEBUG) {
			Log.e(title, " " + method + "  " + s);
		}
	}

	private long time = 0;

	private DoodleAds(Activity context, DoodleAdsListener listener) {
		// Set before any early return, so even below API 14 an instance exists, with all managers
		// null.
		_instance = this;
		if (DEBUG_TIME) {
			//记录程序运行的时间
			time = System.currentTimeMillis();
		}
		try {
			SDK_Version = Build.VERSION.SDK_INT;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Below API 14 no SDK or manager is created, so later calls print a NullPointerException
		// and the getters return false.
		if (SDK_Version < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			logInfo(LogMainTitle, "DoodleAds",
					"sdk version is < 14, create admob ads failed");
			return;
		}
		try {
			// MobileAds is linked directly, but initialize is looked up and invoked by reflection
			// with a null receiver because it is static; any failure is logged and construction
			// goes on.
			Class<?> clazz = MobileAds.class;
			Method mth = clazz.getMethod("initialize",
					new Class[] { Context.class });
			if (DEBUG_TIME) {
				System.out.println("time1:" + (System.currentTimeMillis() - time));
			}
			mth.invoke(null, context);
		} catch (Exception e) {
			logError(LogMainTitle, " MobileAds.initialize failed! ",
					"MobileAds class not found");
		}

		try {
			// Audience Network is looked up by name, so this step is skipped with a log entry when
			// that library is absent.
			Class<?> clazz = Class.forName("com.facebook.ads.AudienceNetworkAds");
			Method mth = clazz.getMethod("initialize",
					new Class[] { Context.class });
			if (DEBUG_TIME) {
				System.out.println("time1:" + (System.currentTimeMillis() - time));
			}
			mth.invoke(null, context);
		} catch (Exception e) {
			logError(LogMainTitle, " AudienceNetworkAds.initialize failed! ",
					"AudienceNetworkAds class not found");
		}
		if (DEBUG_TIME) {
			System.out.println("time2:" + (System.currentTimeMillis() - time) + " " + System.currentTimeMillis());
		}

		// A non-null but empty array still creates its manager; only null skips it.
		if (listener.getInterstitialConfigs() != null) {
			interstitialHelper = new InterstitialManager(listener);
			if (DEBUG_TIME) {
				System.out.println("time interstitial:" + (System.currentTimeMillis() - time));
			}
		}

		if (listener.getAdmobBannerConfigs() != null) {
			bannerHelper = new BannerManager(listener);
			if (DEBUG_TIME) {
				System.out.println("time banner:" + (System.currentTimeMillis() - time));
			}
		}

		if (listener.getVideoAdsConfigs() != null) {
			videoAdsManager = new VideoAdsManager(listener);
			if (DEBUG_TIME) {
				System.out.println("time video:" + (System.currentTimeMillis() - time));
			}
		}
	}

	/**
	 * Posting defers the manager call to the handler's thread. The inner catch covers a null or
	 * failing manager, and the outer catch covers a failing post.
	 */
	private void _cancelInterstitialOnLoaded() {
		try {
			mHandler.post(new Runnable() {
				public void run() {
					try {
						interstitialHelper.cancelShowOnLoaded();
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void _showAdmobInterstitial(final int index) {
		try {
			mHandler.post(new Runnable() {
				public void run() {
					try {
						interstitialHelper.showAdmob(index);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void _showBanner(final int index, final boolean show) {
		try {
			mHandler.post(new Runnable() {
				public void run() {
					try {
						bannerHelper.show(index, show);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void _showBanner(final boolean show) {
		try {
			mHandler.post(new Runnable() {
				public void run() {
					try {
						bannerHelper.show(show);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void _showFacebookInterstitial(final int index) {
		try {
			mHandler.post(new Runnable() {
				public void run() {
					try {
						interstitialHelper.showFacebook(index);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void _showInterstitial() {
		try {
			mHandler.post(new Runnable() {
				public void run() {
					try {
						interstitialHelper.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The posted runnable queues SHOW_INTERSTITIAL, and MyHandler calls show() once the delay has
	 * passed; showInterstitial(500) shows about 500 ms after the runnable runs. Repeated calls
	 * queue repeated messages.
	 */
	private void _showInterstitial(final long delay) {
		try {
			mHandler.post(new Runnable() {
				public void run() {
					mHandler.sendEmptyMessageDelayed(SHOW_INTERSTITIAL, delay);
				};
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The place travels as msg.obj, and handleMessage casts it back to String for
	 * interstitialHelper.show(String).
	 */
	private void _showInterstitial(final String showPlace) {
		try {
			mHandler.post(new Runnable() {
				public void run() {
					Message msg = mHandler.obtainMessage(SHOW_INTERSTITIAL_ShowPlace);
					msg.obj = showPlace;
					mHandler.sendMessage(msg);
				};
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The message is sent at once, and the long value goes into arg1 as an int, which showOnLoaded
	 * receives; showInterstitialOnLoaded(2000) calls showOnLoaded(2000) right away. Values above
	 * 2147483647 wrap when cast.
	 */
	private void _showInterstitialOnLoaded(final long delay) {
		try {
			mHandler.post(new Runnable() {
				public void run() {
					mHandler.obtainMessage(SHOW_INTERSTITIAL_ON_LOADED,
							(int) delay, 0).sendToTarget();
				};
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void _showInterstitialOnLoaded(final long delay, final long timeout) {
		try {
			mHandler.post(new Runnable() {
				public void run() {
					// Here arg1 carries the timeout and the message itself is delayed.
					// showInterstitialOnLoaded(1000, 3000) waits 1000 ms, then shows once an ad
					// is loaded within the next 3000 ms.
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(SHOW_INTERSTITIAL_ON_LOADED,
									(int) timeout, 0), delay);
				};
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like every static wrapper below, this throws a NullPointerException when _instance is null,
	 * and prints it instead of passing it on.
	 */
	public static void cancelInterstitialOnLoaded() {
		try {
			_instance._cancelInterstitialOnLoaded();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false on any exception, including a missing instance or a missing interstitial
	 * manager.
	 */
	public static boolean hasInterstitialAdsReady() {
		try {
			return _instance.interstitialHelper .hasAdsReady() ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isBannerLoaded() {
		try {
			return _instance.bannerHelper.isBannerLoaded();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isBannerLoaded(int index) {
		try {
			return _instance.bannerHelper.isBannerLoaded(index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isBannerVisible() {
		try {
			return _instance.bannerHelper.isBannerVisible();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The argument is handed unchanged to the banner manager's indexed visibility check.
	 */
	public static boolean isBannerVisible(int depth) {
		try {
			return _instance.bannerHelper.isBannerVisible(depth);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Passes a null show place to the overload below.
	 */
	public static boolean isVideoAdsReady() {
		return isVideoAdsReady(null);
	}

	public static boolean isVideoAdsReady(String showPlace) {
		try {
			return _instance.videoAdsManager.isVideoAdsReady(showPlace);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Must run before any other call. Calling it again replaces the instance without destroying
	 * the previous managers.
	 */
	public static void onCreate(Activity context, DoodleAdsListener listener) {
		_instance = new DoodleAds(context, listener);
	}

	/**
	 * Destroys each manager that exists. _instance is cleared after the try block, so it is nulled
	 * even if a destroy call throws.
	 */
	public static void onDestroy() {
		try {
			if (_instance != null) {
				if (_instance.interstitialHelper != null) {
					_instance.interstitialHelper.destroyInterstitial();
				}
				if (_instance.bannerHelper != null) {
					_instance.bannerHelper.destroyBanner();
				}
				if (_instance.videoAdsManager != null) {
					_instance.videoAdsManager.onDestroy();
				}

				_instance.videoAdsManager = null;
				_instance.interstitialHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		_instance = null;
	}

	/**
	 * Only the video manager receives the pause and resume callbacks.
	 */
	public static void onPause() {
		try {
			_instance.videoAdsManager.onPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onResume() {
		try {
			_instance.videoAdsManager.onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds an object through the class's no-arg constructor. It returns null, and logs
	 * ClassNotFound, on any failure, including an inaccessible constructor.
	 */
	public static Object reflectCreate(String className) {
		try {
			Class clazz = Class.forName(className);
			return clazz.newInstance() ;
		} catch (Exception e) {
			logError(LogMainTitle, className, "ClassNotFound");
		}
		return null;
	}

	/**
	 * Invokes a public static method that takes no arguments. Every failure is logged under the
	 * same ClassNotFound text.
	 */
	public static void reflectStaticCall(String className, String method) {
		try {
			Class clazz = Class.forName(className);
			Method mth = clazz.getMethod(method);
			mth.invoke(null);
		} catch (Exception e) {
			logError(LogMainTitle, className + "  " + method + "  failed! ",
					"ClassNotFound");
		}
	}

	public static void reloadAllVideoAds() {
		logInfo(LogMainTitle, "DoodleAds", " showVideoAds is called");
		try {
			_instance._reloadAllVideoAds();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setBannerViewLoadedListener(BannerViewLoadedListener listener) {
		try {
			_instance.bannerHelper.setBannerViewLoadedListener(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs no instance, so it can be called before onCreate.
	 */
	public static void setVideoShowStrategy(VideoShowStrategy st) {
		videoShowStrategy = st;
	}

	public static void showAdmobInterstitial(int index) {
		try {
			_instance._showAdmobInterstitial(index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showBanner( int index, boolean show) {
		try {
			_instance._showBanner(index, show);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showBanner(boolean show) {
		try {
			_instance._showBanner(show);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showFacebookInterstitial(int index) {
		try {
			_instance._showFacebookInterstitial(index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showInterstitial() {
		try {
			_instance._showInterstitial();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showInterstitial(long delay) {
		try {
			_instance._showInterstitial(delay);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showInterstitial(String showPlace) {
		try {
			_instance._showInterstitial(showPlace);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showInterstitialOnLoaded(long time) {
		try {
			_instance._showInterstitialOnLoaded(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showInterstitialOnLoaded(long time1, long time2) {
		try {
			_instance._showInterstitialOnLoaded(time1, time2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showVideoAds() {
		showVideoAds(null);
	}

	public static void showVideoAds(String showPlace) {
		logInfo(LogMainTitle, "DoodleAds", " showVideoAds is called");
		try {
			_instance._showVideoAds(showPlace);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only logs through logError, so nothing is shown when DEBUG is false.
	 */
	public static void toastError(String s) {
		try {
			logError(LogMainTitle, "toast error: ",s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posted like the private show methods, so the reload runs on the handler's thread.
	 */
	public void _reloadAllVideoAds() {
		try {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						videoAdsManager.reloadAllVideoAds();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void _showVideoAds(final String showPlace) {
		try {
			mHandler.post(new Runnable() {
				public void run() {
					try {
						videoAdsManager.showVideoAds( showPlace);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An inner class, so it reads the enclosing instance's interstitialHelper when each message is
	 * handled; messages still pending after onDestroy nulls that field throw a
	 * NullPointerException, which is caught here.
	 */
	public class MyHandler extends Handler {
		private MyHandler() {
		}

		public void handleMessage(Message msg) {
			try {
				// Any other message code is ignored.
				switch (msg.what) {
					case SHOW_INTERSTITIAL:
						interstitialHelper.show();
						break;

					case SHOW_INTERSTITIAL_ON_LOADED:
						// arg1 holds whatever int the sender packed: the value itself in the
						// one-argument form, or the timeout in the two-argument form.
						interstitialHelper.showOnLoaded(msg.arg1);
						break;

					case SHOW_INTERSTITIAL_ShowPlace:
						interstitialHelper.show((String) msg.obj);
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
