/*
 * Builds the pause popup: a dimmer, three stacked text buttons, a row of icon buttons and a
 * confirmation dialog for restarting. Clicks arrive as ActionEvents and are matched by
 * RegionButton.index. Restart asks for confirmation only when there is score to lose, and a
 * confirmed restart comes back through the dialog's onSelect callback. layoutButtons arranges the
 * icon row for the current mode and should run before the popup is shown. The dialog's show and
 * hide callbacks lower and restore the dimmer's alpha.
 */
package app.screen;

import app.assets.Assets;
import app.assets.SoundPlayer;
import app.core.GameScreen;
import app.game.GameContext;
import app.data.GameLevel;
import app.input.InputUtil;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import app.ui.LabelButton;
import app.ui.RegionButton;

public class PauseOverlay extends HudStage  implements EventListener,
				DialogWindow.DialogCallback {
	// Button ids
	private static final int BUTTON_RESUME = 4096;
	private static final int BUTTON_RESTART = 4097;
	private static final int BUTTON_MENU = 4098;
	private static final int BUTTON_HELP = 4112;
	private static final int BUTTON_SETTINGS = 4113;
	private static final int BUTTON_LEADERBOARD = 4114;

	public final GameScreen game;

	private Dimmer dimmer = new Dimmer(0.8f);

	private LabelButton resumeButton;
	private LabelButton restartButton;
	private LabelButton menuButton;

	private RegionButton helpButton;
	private RegionButton settingsButton;
	private RegionButton leaderboardButton;

	private DialogWindow dialog;

	public PauseOverlay(GameScreen game) {
		this.game = game;
		addListener(this);
		addActor(dimmer);

		// The text buttons are stacked 100 px apart, at y 585, 485 and 385.
		resumeButton = ButtonFactory.createCommonButtonAt(BUTTON_RESUME, "resume",585);
		addActor(resumeButton);

		restartButton = ButtonFactory.createCommonButtonAt(BUTTON_RESTART, "restart",485);
		addActor(restartButton);

		menuButton = ButtonFactory.createCommonButtonAt(BUTTON_MENU, "menu", 385);
		addActor(menuButton);

		// These are starting x positions; layoutButtons moves the icons depending on the mode.
		helpButton = ButtonFactory.createIconButtonAt(BUTTON_HELP, "btn_help",134,257);
		addActor(helpButton);

		settingsButton = ButtonFactory.createIconButtonAt(BUTTON_SETTINGS, "btn_settings",280,257);
		addActor(settingsButton);

		leaderboardButton = ButtonFactory.createIconButtonAt(BUTTON_LEADERBOARD, "btn_leaderboard",207,257);
		addActor(leaderboardButton);

		dialog = new DialogWindow();
		addActor(dialog);

		dialog.setOverlayAlpha(Assets.fadeSmall);
		dialog.addMessage(TextLabel.create("Restart ?", 20, 91, 84));
		dialog.addMessage(TextLabel.create("Your current progress", 14, 39, 36));
		dialog.addMessage(TextLabel.create("will be lost !", 14, 39, 8));
		dialog.addButton("Restart");
		dialog.addButton("Cancel");

		dialog.setCallback(this);
	}

	private boolean handleButtonClick(ActionEvent event) {
		if (!(event.getTarget() instanceof RegionButton)) {
			return false;
		}

		SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
		int index = ((RegionButton) event.getTarget()).index;

		switch (index) {
		case BUTTON_RESUME:
			game.getGameStage().resume();
			return true;

		case BUTTON_RESTART:
			// With a score of zero there is nothing to lose, so the level restarts at once without
			// the dialog.
			if (GameContext.saveState.getScore() > 0) {
				dialog.open();
			} else {
				restartGame();
			}
			return true;

		case BUTTON_MENU:
			// The exit event is reported before the screen is reset.
			GameStage.reportLevelEvent("exit");
			game.resetScreen();
			return true;

		case BUTTON_HELP:
			GameContext.instance.showHelp();
			return true;

		case BUTTON_SETTINGS:
			GameContext.instance.showOptions();
			return true;

		case BUTTON_LEADERBOARD:
			GameContext.instance.showLeaderboard();
			return true;
		}

		return false;
	}

	/**
	 * The back key resumes the game, just like the Resume button.
	 */
	private boolean handleBackKey(InputEvent event) {
		if (!InputUtil.isBackKey(event))
			return false;

		SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
		game.getGameStage().resume();
		return true;
	}

	/**
	 * Both the direct restart and the confirmed one end up here: level data is reset, then the
	 * stage restarts the level, then a "restart" event is reported.
	 */
	private void restartGame() {
		GameLevel.reset();
		game.getGameStage().restartLevel();
		GameStage.reportLevelEvent("restart");
	}

	// ------------------------------------------------------------------------
	// DialogWindow.DialogCallback
	// ------------------------------------------------------------------------
	@Override
	public void cancel() {
	}

	@Override
	public void onSelect(int index) {
		// Index 0 is the first button added, "Restart". "Cancel" and any other index do nothing.
		switch(index) {
		case 0:
			restartGame();
			break;
		}
	}

	// ------------------------------------------------------------------------
	// EventListener
	// ------------------------------------------------------------------------
	@Override
	public boolean handle(Event event) {
		if (event instanceof ActionEvent)
			return handleButtonClick((ActionEvent) event);
		if (event instanceof InputEvent)
			return handleBackKey((InputEvent) event);
		return false;
	}

	// ------------------------------------------------------------------------
	// DialogWindow.DialogCallback: show and hide
	// ------------------------------------------------------------------------
	@Override
	public void hide() {
		dimmer.setDimAlpha(0.7f);
	}

	/**
	 * Classic and Time show three icons 93 px apart, with the leaderboard leftmost at 114. Arcade
	 * hides the leaderboard and places help and settings at 134 and 280.
	 */
	public void layoutButtons() {
		switch (GameContext.saveState.getMode()) {
		case Classic:
		case Time:
			leaderboardButton.setVisible(true);
			leaderboardButton.setX(114);
			helpButton.setX(207);
			settingsButton.setX(300);
			break;

		case Arcade:
			leaderboardButton.setVisible(false);
			helpButton.setX(134);
			settingsButton.setX(280);
			break;
		}
	}

	@Override
	public void show() {
		// While the dialog is open, the dimmer uses Assets.fadeSmall, the same alpha given to the
		// dialog's own overlay.
		dimmer.setDimAlpha(Assets.fadeSmall);
	}
}
