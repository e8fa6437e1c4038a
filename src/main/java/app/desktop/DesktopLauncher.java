/*
 * Runs the game in an LWJGL window and gives it desktop answers to PlatformServices: events and
 * rating requests go to the libGDX log, the screen counts as large, the device reports offline,
 * and the reward methods do nothing.
 */
package app.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import app.game.GameContext;
import app.game.PlatformServices;

/** Starts the game in a 480x800 window. The desktop has no ad service: no rewarded ad is ever ready. */
public class DesktopLauncher implements PlatformServices {
    public static void main(String[] args) {
        LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.title = "Match 3";
        config.width = 480;
        config.height = 800;
        // With forceExit false, the backend does not call System.exit when the window closes.
        config.forceExit = false;
        new LwjglApplication(new GameContext(new DesktopLauncher()), config);
    }

    @Override
    public void logEvent(String event) {
        Gdx.app.log("Event", event);
    }

    @Override
    public boolean isLargeScreen() {
        return true;
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public boolean isRewardReady() {
        return false;
    }

    @Override
    public boolean isRewardEarned() {
        // Always false, so no reward is ever reported earned and setRewardPending has nothing to
        // change.
        return false;
    }

    @Override
    public void setRewardPending(boolean pending) {
    }

    @Override
    public void showRewardedAd() {
    }

    @Override
    public void requestRating() {
        Gdx.app.log("Event", "rating requested");
    }
}
