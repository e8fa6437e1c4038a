/*
 * Plays the level-complete overlay. show records the request id, attaches the group to the game
 * stage, schedules the group's own run callback and animates both labels. run then detaches the
 * group and hands the id to the stage's leftover-bonus step.
 */
package app.overlay;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.assets.Assets;
import app.assets.SoundPlayer;
import app.screen.GameStage;
import app.ui.AtlasImage;

/**
 * Two labels slide in from opposite sides, meet, then both leave to the left. After 1.8 s the
 * banner removes itself and starts the leftover bonus for the stored request.
 */
public class LevelCompleteBanner extends Group implements Runnable {
	/**
	 * Kept between show and run so the callback reports the request that started this animation; a
	 * second show before the callback overwrites it.
	 */
	private int requestId;
	private AtlasImage levelLabel;
	private AtlasImage completeLabel;
	
	public LevelCompleteBanner() {
		setTouchable(Touchable.disabled);
		// prepare LEVEL label
		final TextureAtlas txatlas = Assets.getPauseAtlas();
		levelLabel = new AtlasImage(txatlas, "level(complete)");
		addActor(levelLabel);
		// prepare COMPLETE label
		completeLabel = new AtlasImage(txatlas, "complete");
		addActor(completeLabel);
	}
	
	public void show(int requestId) {
		this.requestId = requestId;
		final GameStage gmStage = GameStage.getInstance();
		gmStage.addActor(this);
		// Clearing first cancels a callback still pending from an earlier show, so only the latest
		// request reaches the game stage.
		clearActions();
		addAction(Actions.delay(1.8f, Actions.run(this)));
		levelLabel.clearActions();
		// The label starts left of the screen. The 302 slide plus the -20, +15, -10 jitter nets
		// 287, so it rests at x = 13 and then exits by another 480 to x = -467.
		levelLabel.setPosition(-274f, 458f);
		levelLabel.addAction(Actions.sequence(
				Actions.moveBy(302f, 0f, 0.5f, Interpolation.sineOut),
				Actions.moveBy(-20f, 0f, 0.06f),
				Actions.moveBy(15f, 0f, 0.06f),
				Actions.moveBy(-10f, 0f, 0.03f),
				Actions.delay(0.35f),
				Actions.moveBy(-480f, 0f, 0.3f, Interpolation.sineIn)
			));
		completeLabel.clearActions();
		// This label mirrors the left one: 480 - 302 + 20 - 15 + 10 lands it at x = 193. Each
		// label sequence lasts 1.3 s in total, so the 1.8 s callback fires half a second after
		// both stop moving.
		completeLabel.setPosition(480f, 458f);
		completeLabel.addAction(Actions.sequence(
				Actions.moveBy(-302f, 0f, 0.5f, Interpolation.sineOut),
				Actions.moveBy(20f, 0f, 0.06f),
				Actions.moveBy(-15f, 0f, 0.06f),
				Actions.moveBy(10f, 0f, 0.03f),
				Actions.delay(0.35f),
				Actions.moveBy(-480f, 0f, 0.3f, Interpolation.sineIn)
			));
		SoundPlayer.playSound(SoundPlayer.SND_LEVEL_COMPLETE);
	}
	
	@Override
	public void run() {
		remove();
		final GameStage gmStage = GameStage.getInstance();
		gmStage.beginLeftoverBonus(requestId);
	}
}
