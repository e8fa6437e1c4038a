/*
 * Runs the Android launcher activity under Robolectric and checks the ad helper it starts:
 * interstitials, banners and rewarded video, plus reading the game's assets. Each test builds and
 * creates a fresh activity in start, idles the main looper so posted work runs, and tears down the
 * static DoodleAds state in stop. Results are read from the static helper, from the activity's
 * views, or from log lines tagged Game that are counted after an interstitial closes. listenerWith
 * wraps the launcher in a dynamic proxy, so a manager can be built with chosen configs while every
 * other listener call still reaches the launcher.
 */
package app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.quatador.helper.AdsType;
import com.quatador.helper.BannerConfig;
import com.quatador.helper.BannerManager;
import com.quatador.helper.DAdsConfig;
import com.quatador.helper.DoodleAds;
import com.quatador.helper.DoodleAdsListener;
import com.quatador.helper.InterstitialManager;
import com.quatador.helper.R;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    private AndroidLauncher launcher;

    @Before
    public void start() {
        // The activity's own onCreate runs; libGDX's desktop natives are not Android's.
        GdxNativesLoader.disableNativesLoading = true;
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class);
        // Only create is driven, not start or resume, so the tests rely on what onCreate sets up.
        launcher = controller.create().get();
        // Work posted during onCreate, such as ad loading, runs only once the paused main looper
        // is idled.
        idle(1);
    }

    @After
    public void stop() {
        // DoodleAds is used through static calls, so without this a later test would see this
        // test's helper state.
        DoodleAds.onDestroy();
    }

    private static void idle(int seconds) {
        // Robolectric's paused looper runs nothing until idled; idleFor advances the clock and
        // runs every task due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The launcher as the helper's listener, but with configs as the one getter named answers them. */
    private DoodleAdsListener listenerWith(String getter, Object[] configs) {
        // For the named getter the proxy returns configs as given, even null; any other method is
        // invoked reflectively on the launcher with the same arguments, so the launcher must
        // implement DoodleAdsListener.
        return (DoodleAdsListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DoodleAdsListener.class},
                (proxy, method, args) -> method.getName().equals(getter) ? configs : method.invoke(launcher, args));
    }

    private static long interstitialsClosed() {
        // Counts rather than tests for presence, so a test can tell one close from none or from
        // two.
        return ShadowLog.getLogsForTag("Game").stream().filter(l -> l.msg.equals("interstitial closed")).count();
    }

    @Test
    public void gameReadsItsArtFromTheAppsAssets() {
        assertTrue(launcher.getFiles().internal("loading.png").readBytes().length > 0);
    }

    @Test
    public void launcherStartsTheHelperWhoseInterstitialShows() {
        assertTrue(DoodleAds.hasInterstitialAdsReady());
        DoodleAds.showInterstitial();
        idle(1);
        assertTrue(ShadowLog.getLogsForTag("Game").stream().anyMatch(l -> l.msg.equals("interstitial closed")));
    }

    @Test
    public void interstitialShowsPostedBeforeADestroyAreDropped() {
        // Both shows are posted with no delay; the destroy comes before the looper idles, and the
        // test expects neither to log a close.
        DoodleAds.showAdmobInterstitial(0);
        DoodleAds.showFacebookInterstitial(0);
        DoodleAds.onDestroy();
        idle(1);
        assertEquals(0, interstitialsClosed());
    }

    @Test
    public void interstitialSlotsWithNoAdAreSkipped() {
        InterstitialManager manager = new InterstitialManager(listenerWith("getInterstitialConfigs", new DAdsConfig[] {
                null, new DAdsConfig(AdsType.Facebook, "facebook"), new DAdsConfig(AdsType.Admob, AndroidLauncher.INTERSTITIAL_ID)}));
        // Slots are filled by posted work, so nothing is ready until the looper idles.
        assertFalse("no slot is made yet", manager.hasAdsReady());
        idle(1);
        assertTrue(manager.hasAdsReady());
        manager.show();
        // Neither the plain show nor this typed show logs a close; only the next typed show yields
        // exactly one.
        manager.showFacebook(0);
        assertEquals(0, interstitialsClosed());
        manager.showAdmob(0);
        assertEquals(1, interstitialsClosed());
    }

    @Test
    public void bannerManagerWithNoBannerOrAnUnmadeSlot() {
        // A null config array leaves nothing to show, and the manager reports no visible banner
        // instead of failing.
        assertFalse(new BannerManager(listenerWith("getAdmobBannerConfigs", null)).isBannerVisible());
        BannerManager banners = new BannerManager(listenerWith("getAdmobBannerConfigs", new BannerConfig[] {
                new BannerConfig(AdsType.UnityAds, "unity"), new BannerConfig(AdsType.Admob, AndroidLauncher.BANNER_ID)}));
        idle(1);
        // The first config is of another type and is not made; the banner loaded here comes from
        // the second slot.
        assertTrue(banners.isBannerLoaded());
        banners.destroyBanner();
        assertFalse("every made banner is destroyed", banners.isBannerLoaded());
    }

    @Test
    public void bannerLoadsIntoItsContainerThenShowsAndHides() {
        ViewGroup container = launcher.findViewById(R.id.adContainerBottom);
        // onCreate puts exactly one banner view in the bottom container, and it starts GONE even
        // though loaded.
        assertEquals(1, container.getChildCount());
        View banner = container.getChildAt(0);
        assertTrue(DoodleAds.isBannerLoaded());
        assertEquals(View.GONE, banner.getVisibility());
        // showBanner posts the visibility change, so the view changes only after idling.
        DoodleAds.showBanner(true);
        idle(1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(DoodleAds.isBannerVisible());
        DoodleAds.showBanner(false);
        idle(1);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void rewardedVideoWatchedIsTheStoresReward() {
        assertTrue(launcher.isRewardReady());
        assertFalse(launcher.isRewardEarned());
        launcher.showRewardedAd();
        idle(1);
        assertTrue(launcher.isRewardEarned());
        // Clearing the pending flag turns isRewardEarned false again, so the earned state is read
        // from that flag.
        launcher.setRewardPending(false);
        assertFalse(launcher.isRewardEarned());
    }
}
