/*
 * The standard start overlay. READY drops in from the top and bounces, and GO pops in below it
 * with a fade and an overshooting scale. Both then grow and fade together before the callback
 * detaches the group and returns the game stage to idle with the stored request id. The callback
 * is the last step of GO's sequence, and show resets each label because the previous run left both
 * at scale 2 and alpha 0.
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

public class ReadyGoBanner extends Group implements Runnable {
	private int requestId;
	private AtlasImage readyLabel;
	private AtlasImage goLabel;
	
	public ReadyGoBanner() {
		setTouchable(Touchable.disabled);
		// prepare READY label
		final TextureAtlas txatlas = Assets.getPauseAtlas();
		readyLabel = new AtlasImage(txatlas, "ready");
		// Scaling pivots on these origin points instead of each label's lower-left corner.
		readyLabel.setOrigin(159f, 63f);
		addActor(readyLabel);
		// prepare GO label
		goLabel = new AtlasImage(txatlas, "go");
		goLabel.setOrigin(71f, 58f);
		addActor(goLabel);
	}
	
	public void show(int requestId) {
		this.requestId = requestId;
		final GameStage gmStage = GameStage.getInstance();
		gmStage.addActor(this);
		readyLabel.clearActions();
		// From y = 800, the drop of -335 and the bounces netting +15 leave READY at y = 480. It
		// starts after 0.5 s and settles at 0.95 s, just before GO begins at 1 s.
		readyLabel.setPosition(81f, 800f);
		readyLabel.setScale(1f);
		readyLabel.getColor().a = 1f;
		readyLabel.addAction(Actions.sequence(
				Actions.delay(0.5f),
				Actions.moveBy(0f, -369f + 34f, 0.3f, Interpolation.sineOut),
				Actions.moveBy(0f, 20f, 0.05f),
				Actions.moveBy(0f, -10f, 0.05f),
				Actions.moveBy(0f, 5f, 0.05f)
			));
		goLabel.clearActions();
		goLabel.setPosition(182f, 365f);
		goLabel.setScale(0f);
		goLabel.getColor().a = 0f;
		// GO overshoots to 1.3 and settles at 1. After its 0.5 s hold it starts READY's
		// grow-and-fade on READY, then runs the same on itself, so both fade together. The
		// callback fires at about 2.13 s.
		goLabel.addAction(Actions.sequence(
				Actions.delay(1f),
				Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1.3f, 1.3f, 0.35f, Interpolation.sineOut)),
				Actions.scaleTo(1f, 1f, 0.08f, Interpolation.sineIn),
				Actions.delay(0.5f),
				Actions.addAction(Actions.parallel(Actions.scaleTo(2f, 2f, 0.2f), Actions.fadeOut(0.2f)), readyLabel),
				Actions.parallel(Actions.scaleTo(2f, 2f, 0.2f), Actions.fadeOut(0.2f)),
				Actions.run(this)
			));
		SoundPlayer.playSound(SoundPlayer.SND_READY_GO);
	}
	
	@Override
	public void run() {
		remove();
		final GameStage gmStage = GameStage.getInstance();
		gmStage.returnToIdle(requestId);
	}
}
