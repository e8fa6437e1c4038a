/*
 * Shows the level-up overlay: two labels slide in from opposite sides, settle, then both exit to
 * the right. After 1.5 s the group removes itself and tells the game stage to resume the round for
 * the stored request id. Each show clears the group's actions, so only the newest callback
 * survives.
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

public class LevelStartBanner extends Group implements Runnable {
	private int requestId;
	private AtlasImage levelLabel;
	private AtlasImage upLabel;
	
	public LevelStartBanner() {
		setTouchable(Touchable.disabled);
		final TextureAtlas txatlas = Assets.getPauseAtlas();
		levelLabel = new AtlasImage(txatlas, "level");
		addActor(levelLabel);
		upLabel = new AtlasImage(txatlas, "up");
		addActor(upLabel);
	}
	
	public void show(int requestId) {
		this.requestId = requestId;
		final GameStage gmStage = GameStage.getInstance();
		gmStage.addActor(this);
		clearActions();
		addAction(Actions.delay(1.5f, Actions.run(this)));
		levelLabel.clearActions();
		// The slide and jitter net 320 - 20 + 15 - 10 = 305, so the label rests at x = 33 before
		// it moves 480 to the right.
		levelLabel.setPosition(-272f, 450f);
		levelLabel.addAction(Actions.sequence(
				Actions.moveBy(320f, 0f, 0.5f, Interpolation.sineOut),
				Actions.moveBy(-20f, 0f, 0.06f),
				Actions.moveBy(15f, 0f, 0.06f),
				Actions.moveBy(-10f, 0f, 0.03f),
				Actions.delay(0.35f),
				Actions.moveBy(480f, 0f, 0.3f, Interpolation.sineIn)
			));
		upLabel.clearActions();
		// A net of -320 + 20 - 15 + 10 = -305 puts this label at x = 334. Both sequences take 1.3
		// s, which leaves 0.2 s before the 1.5 s callback.
		upLabel.setPosition(639f, 450f);
		upLabel.addAction(Actions.sequence(
				Actions.moveBy(-320f, 0f, 0.5f, Interpolation.sineOut),
				Actions.moveBy(20f, 0f, 0.06f),
				Actions.moveBy(-15f, 0f, 0.06f),
				Actions.moveBy(10f, 0f, 0.03f),
				Actions.delay(0.35f),
				Actions.moveBy(480f, 0f, 0.3f, Interpolation.sineIn)
			));
		upLabel.addAction(Actions.sequence());
		SoundPlayer.playSound(SoundPlayer.SND_LEVEL_UP);
	}
	
	@Override
	public void run() {
		remove();
		final GameStage gmStage = GameStage.getInstance();
		gmStage.resumeRound(requestId);
	}
}
