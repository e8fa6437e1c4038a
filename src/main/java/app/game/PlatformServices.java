package app.game;

/** What the platform does for the game: events, ads, rating. Each launcher hands in its own. */
public interface PlatformServices {
    void logEvent(String event);

    boolean isLargeScreen();

    boolean isOnline();

    boolean isRewardReady();

    boolean isRewardEarned();

    void setRewardPending(boolean pending);

    void showRewardedAd();

    void requestRating();
}
