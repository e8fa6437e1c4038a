/*
 * Builds the lose popup: a dimmer, a framed title, an image giving the reason for the loss,
 * animated time and score readouts, and buttons that each carry an integer id. The overlay is
 * built once and reused, so refresh must run each time it opens. Refresh picks the reason image
 * and one of two layouts from the saved game mode, restarts the count-up animations and starts the
 * lose music. Clicks arrive as ActionEvents, and the target button's index is matched against the
 * ids to run a restart, menu, leaderboard or store command.
 */
package app.screen;

import app.assets.Assets;
import app.assets.DigitFont;
import app.assets.SoundPlayer;
import app.core.GameScreen;
import app.data.GameLevel;
import app.game.GameContext;
import app.game.Level;
import app.hud.ProductButton;
import app.input.InputUtil;
import app.ui.AtlasImage;
import app.ui.LabelButton;
import app.ui.RegionButton;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.IntAction;

/**
 * Overlay shown when a round is lost. It listens to its own events: button actions run the
 * button's command, and the back key dismisses the popup.
 */
public class LoseOverlay extends HudStage implements EventListener {
	// Button ids
	private static final int BUTTON_RESTART = 8192;
	private static final int BUTTON_LEADERBOARD = 8193;
	private static final int BUTTON_LEVELS = 8194;
	private static final int BUTTON_HYPER = 8195;
	private static final int BUTTON_HAMMER = 8196;
	private static final int BUTTON_SHUFFLER = 8197;
	private static final int BUTTON_SWAPPER = 8198;

	/**
	 * Ids in this popup count up from 8192, and handleButtonClick compares them with
	 * RegionButton.index.
	 */
	public final GameScreen game;

	/**
	 * Added before every other actor, so it is drawn first and darkens the game behind the popup
	 * without covering the popup itself.
	 */
	private Dimmer dimmer = new Dimmer(0.7f);

	private AtlasImage reasonImage;

	private TextureRegion reasonOutOfTime;
	private TextureRegion reasonOutOfMoves;
	private TextureRegion reasonNoMatches;

	private TimerLabel timerLabel;
	private ScoreLabel scoreLabel;

	private LabelButton restartButton;
	private LabelButton leaderboardButton;
	private LabelButton menuButton;

	private ProductButton hyperButton;
	private ProductButton hammerButton;
	private ProductButton shufflerButton;
	private ProductButton swapperButton;

	public LoseOverlay(GameScreen game) {
		this.game = game;
		addListener(this);
		addActor(dimmer);

		TextureAtlas a = Assets.getIconAtlas();

		Actor s;

		// The four strips form a frame spanning x 84–396 and y 164–652; the side strips are 22
		// wide and the top and bottom strips are 20 high.
		s = new AtlasImage(a, "lose_frame_left");
		s.setBounds(84, 184, 22, 448);
		addActor(s);

		s = new AtlasImage(a, "lose_frame_right");
		s.setBounds(374, 184, 22, 448);
		addActor(s);

		s = new AtlasImage(a, "lose_frame_top");
		s.setBounds(84, 632, 312, 20);
		addActor(s);

		s = new AtlasImage(a, "lose_frame_bottom");
		s.setBounds(84, 164, 312, 20);
		addActor(s);

		s = new AtlasImage(a, "lose_title");
		s.setBounds(65, 540, 350, 173);
		addActor(s);

		// Starts with no region; refresh assigns one of the three reason regions according to the
		// mode.
		reasonImage = new AtlasImage(null, false);
		reasonImage.setBounds(86, 100, 308, 107);
		addActor(reasonImage);

		reasonNoMatches = a.findRegion("lose_reason_no_more_matches");
		reasonOutOfMoves = a.findRegion("lose_reason_out_of_moves");
		reasonOutOfTime = a.findRegion("lose_reason_out_of_time");

		timerLabel = new TimerLabel();
		addActor(timerLabel);

		scoreLabel = new ScoreLabel();
		addActor(scoreLabel);

		restartButton = ButtonFactory.createLabelButton(BUTTON_RESTART, "restart");
		addActor(restartButton);

		leaderboardButton = ButtonFactory.createLabelButton(BUTTON_LEADERBOARD, "leaderboard");
		addActor(leaderboardButton);

		menuButton = ButtonFactory.createLabelButton(BUTTON_LEVELS, "menu");
		addActor(menuButton);

		hyperButton = new ProductButton(BUTTON_HYPER, Level.Hyper);
		// Product buttons form a 2x2 grid in columns x 160 and 254 and rows y 463 (row 3) and 383
		// (row 2). This is where the other layout puts the score and leaderboard.
		hyperButton.setPosition(160, rowY(3) - 2);
		hyperButton.setShowCount(false);
		addActor(hyperButton);

		hammerButton = new ProductButton(BUTTON_HAMMER, Level.Hammer);
		hammerButton.setPosition(254, rowY(3) - 2);
		hammerButton.setShowCount(false);
		addActor(hammerButton);

		shufflerButton = new ProductButton(BUTTON_SHUFFLER, Level.Shuffler);
		shufflerButton.setPosition(160, rowY(2) - 2);
		shufflerButton.setShowCount(false);
		addActor(shufflerButton);

		swapperButton = new ProductButton(BUTTON_SWAPPER, Level.Swapper);
		swapperButton.setPosition(254, rowY(2) - 2);
		swapperButton.setShowCount(false);
		addActor(swapperButton);
	}

	/**
	 * Rows are 80 px apart, counted upward from y 225: row 0 is 225, row 1 is 305, row 2 is 385
	 * and row 3 is 465.
	 */
	private static int rowY(int row) {
		return 225 + row * 80;
	}

	/**
	 * Only RegionButton targets are handled, and the click sound plays before the id is checked,
	 * even for an unknown id. Restart and menu return true. Leaderboard and the store buttons
	 * return false, so the event counts as not handled even after their command has run.
	 */
	private boolean handleButtonClick(ActionEvent event) {
		if (!(event.getTarget() instanceof RegionButton)) {
			return false;
		}

		RegionButton button = (RegionButton) event.getTarget();

		SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);

		switch (button.index) {
		case BUTTON_RESTART:
			game.getGameStage().restartLevel();
			return true;

		case BUTTON_LEVELS:
			game.resetScreen();
			return true;

		case BUTTON_LEADERBOARD:
			GameContext.instance.showLeaderboard();
			return false;

		case BUTTON_HYPER:
			game.showStore(Level.Hyper);
			// Each store button also sends a platform event string that names the product and
			// marks the lose popup as its origin.
			GameContext.instance.platform.logEvent("PARAM:action:store:open_hyper(lose)");
			return false;

		case BUTTON_HAMMER:
			game.showStore(Level.Hammer);
			GameContext.instance.platform.logEvent("PARAM:action:store:open_hammer(lose)");
			return false;

		case BUTTON_SHUFFLER:
			game.showStore(Level.Shuffler);
			GameContext.instance.platform.logEvent("PARAM:action:store:open_shuffler(lose)");
			return false;

		case BUTTON_SWAPPER:
			game.showStore(Level.Swapper);
			GameContext.instance.platform.logEvent("PARAM:action:store:open_swapper(lose)");
			return false;
		}

		return false;
	}

	/**
	 * Only the back key dismisses the overlay. Other input events pass through unhandled.
	 */
	private boolean handleBackKey(InputEvent event) {
		if (!InputUtil.isBackKey(event))
			return false;

		SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
		game.dismissPopup();
		return true;
	}

	/**
	 * ActionEvents go to the button handler and InputEvents to the back-key check; every other
	 * event is reported as not handled.
	 */
	@Override
	public boolean handle(Event event) {
		if (event instanceof ActionEvent)
			return handleButtonClick((ActionEvent) event);
		if (event instanceof InputEvent)
			return handleBackKey((InputEvent) event);
		return false;
	}

	/**
	 * Every visibility and position set here stays in place until the next call. Each branch must
	 * therefore set every widget it depends on, including those that an earlier refresh in another
	 * mode may have hidden or moved.
	 */
	public void refresh() {
		// Classic and Time share the score/leaderboard layout; Arcade shows the store buttons instead
		boolean standardLayout = false;

		switch (GameContext.saveState.getMode()) {
		case Classic:
			reasonImage.setRegion(reasonNoMatches);

			timerLabel.setVisible(false);

			scoreLabel.setVisible(true);
			scoreLabel.startCountup();
			// Classic has no timer, so the score moves up 10 px to y 475. In Time mode the timer
			// sits at 500, above the score at 465.
			scoreLabel.setY(rowY(3) + 10);

			standardLayout = true;
			break;

		case Time:
			reasonImage.setRegion(reasonOutOfTime);

			timerLabel.setVisible(true);
			timerLabel.startCountdown();
			timerLabel.setY(rowY(3) + 35);

			scoreLabel.setVisible(true);
			scoreLabel.startCountup();
			scoreLabel.setY(rowY(3));

			standardLayout = true;
			break;

		case Arcade:
			// If the level's limit type is neither Moves nor Time, the reason image keeps whatever
			// region an earlier refresh gave it.
			switch (GameLevel.levelConfig.limitType) {
			case Moves:
				reasonImage.setRegion(reasonOutOfMoves);
				break;
			case Time:
				reasonImage.setRegion(reasonOutOfTime);
				break;
			default:
				break;
			}

			timerLabel.setVisible(false);
			scoreLabel.setVisible(false);
			leaderboardButton.setVisible(false);

			restartButton.setY(rowY(1));
			menuButton.setY(rowY(0));

			// These buttons are set visible again because a Classic or Time refresh hides them.
			hyperButton.setVisible(true);
			hammerButton.setVisible(true);
			shufflerButton.setVisible(true);
			swapperButton.setVisible(true);
			break;
		}

		// Steps shared by Classic and Time: the leaderboard goes in row 2, restart and menu go in
		// rows 1 and 0, and the store buttons are hidden.
		if (standardLayout) {
			leaderboardButton.setVisible(true);
			leaderboardButton.setY(rowY(2));

			restartButton.setY(rowY(1));
			menuButton.setY(rowY(0));

			hyperButton.setVisible(false);
			hammerButton.setVisible(false);
			shufflerButton.setVisible(false);
			swapperButton.setVisible(false);
		}

		SoundPlayer.playMusic(SoundPlayer.MUS_LOSE);

		// The score label's visibility was just set by the mode branch, so this sound plays after
		// a Classic or Time refresh and not after an Arcade one.
		if (scoreLabel.isVisible()) {
			SoundPlayer.playSound(SoundPlayer.SND_SCORE_APPEAR);
		}
	}

	/**
	 * Draws the score icon and a number that climbs from 0 to the saved score over 0.7 s with
	 * sineOut easing. Draw reads the count action, so startCountup must run before the label is
	 * first drawn.
	 */
	public static class ScoreLabel extends Actor {
		private TextureRegion icon;

		private IntAction countAction;

		public ScoreLabel() {
			icon = Assets.getIconAtlas().findRegion("score");
		}

		public void startCountup() {
			// A finished action is detached from its actor by scene2d, so the old action is
			// removed only while it is still attached to this label.
			if ((countAction != null) && (countAction.getActor() == this))
				removeAction(countAction);

			countAction = Actions.action(IntAction.class);
			countAction.setStart(0);
			countAction.setEnd(GameContext.saveState.getScore());
			countAction.setDuration(0.7f);
			countAction.setInterpolation(Interpolation.sineOut);
			addAction(countAction);
		}

		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			// The icon is drawn 124 px in from the actor's x, and the digits start at x+250,
			// raised 4 px.
			float x = getX() + 124;
			float y = getY();

			batch.draw(icon, x, y);

			DigitFont.drawLeft(batch, String.valueOf(countAction.getValue()), getX() + 250, getY() + 4, 22);
		}
	}

	/**
	 * Counts up from 0 to the remaining level time rounded to whole seconds, shown as
	 * minutes:seconds. Like the score label, its draw method needs startCountdown to have run
	 * first.
	 */
	public static class TimerLabel extends Actor {
		private TextureRegion icon;

		private IntAction countAction;

		public TimerLabel() {
			icon = Assets.getIconAtlas().findRegion("time");
		}

		public void startCountdown() {
			if ((countAction != null) && (countAction.getActor() == this))
				removeAction(countAction);

			countAction = Actions.action(IntAction.class);
			countAction.setStart(0);
			// Adding 0.5 before the int cast rounds a non-negative time to the nearest second:
			// 12.6 becomes 13 and 12.4 becomes 12.
			countAction.setEnd((int) (GameLevel.timeLeft + 0.5f));
			countAction.setDuration(0.7f);
			countAction.setInterpolation(Interpolation.sineOut);
			addAction(countAction);
		}

		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			float x = getX() + 120;
			float y = getY();

			batch.draw(icon, x, y);

			int t = countAction.getValue();

			// Seconds below 10 get a leading zero: t=75 gives "1:15" and t=65 gives "1:05".
			int secs = t % 60;

			String s = (t / 60) + ((secs < 10) ? ":0" : ":") + secs;

			DigitFont.drawLeft(batch, s, getX() + 250, getY() + 4, 22);
		}
	}
}
