/*
 * Owns one instance of each overlay banner, built once in the constructor and reused on every
 * call, and forwards each show request with the caller's request id to the matching banner. Each
 * banner hands that id back to the game stage when its animation ends. The ready/go request is
 * routed by the save state's arcade flag, and hideAll detaches every banner in one call.
 */
package app.overlay;

import app.game.GameContext;

public class Announcer {
	private final LevelCompleteBanner levelCompleteBanner;
	private final LevelStartBanner levelStartBanner;
	private final NoMoreMatchesBanner noMoreMatchesBanner;
	private final OutOfMovesBanner outOfMovesBanner;
	private final OutOfTimeBanner outOfTimeBanner;
	private final ReadyGoBanner readyGoBanner;
	private final ReadyGoArcadeBanner readyGoArcadeBanner;
	
	public Announcer() {
		levelCompleteBanner = new LevelCompleteBanner();
		levelStartBanner = new LevelStartBanner();
		noMoreMatchesBanner = new NoMoreMatchesBanner();
		outOfMovesBanner = new OutOfMovesBanner();
		outOfTimeBanner = new OutOfTimeBanner();
		readyGoBanner = new ReadyGoBanner();
		readyGoArcadeBanner = new ReadyGoArcadeBanner();
	}
	
	public void showLevelComplete(int requestId) {
		levelCompleteBanner.show(requestId);
	}
	
	public void showLevelStart(int requestId) {
		levelStartBanner.show(requestId);
	}
	
	public void showNoMoreMatches(int requestId) {
		noMoreMatchesBanner.show(requestId);
	}
	
	public void showOutOfMoves(int requestId) {
		outOfMovesBanner.show(requestId);
	}
	
	public void showOutOfTime(int requestId) {
		outOfTimeBanner.show(requestId);
	}
	
	/**
	 * The variant is chosen from the save state at show time, so a mode change between rounds
	 * needs no rebuilding here.
	 */
	public void showReadyGo(int requestId) {
		if (GameContext.saveState.isArcade()) {
			readyGoArcadeBanner.show(requestId);
		} else {
			readyGoBanner.show(requestId);
		}
	}
	
	/**
	 * A removed banner is no longer acted on by the stage, so its end-of-animation callback does
	 * not reach the game stage unless the banner is shown again.
	 */
	public void hideAll() {
		readyGoBanner.remove();
		readyGoArcadeBanner.remove();
		levelStartBanner.remove();
		levelCompleteBanner.remove();
		noMoreMatchesBanner.remove();
		outOfMovesBanner.remove();
		outOfTimeBanner.remove();
	}
}
