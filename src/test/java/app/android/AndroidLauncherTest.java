package app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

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
import com.quatador.helper.DoodleAds;
import com.quatador.helper.R;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    private AndroidLauncher launcher;

    @Before
    public void start() {
        // The activity's own onCreate runs; libGDX's desktop natives are not Android's.
        GdxNativesLoader.disableNativesLoading = true;
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class);
        launcher = controller.create().get();
        idle(1);
    }

    @After
    public void stop() {
        DoodleAds.onDestroy();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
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
    public void bannerLoadsIntoItsContainerThenShowsAndHides() {
        ViewGroup container = launcher.findViewById(R.id.adContainerBottom);
        assertEquals(1, container.getChildCount());
        View banner = container.getChildAt(0);
        assertTrue(DoodleAds.isBannerLoaded());
        assertEquals(View.GONE, banner.getVisibility());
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
        launcher.setRewardPending(false);
        assertFalse(launcher.isRewardEarned());
    }
}
