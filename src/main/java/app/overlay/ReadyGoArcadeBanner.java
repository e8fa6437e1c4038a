/*
 * Draws an arcade start panel by hand: a background, a goal icon and a goal sentence built from
 * the current level's configuration, with no child images. show picks the icon and text, slides
 * the panel in, then shrinks and fades it toward (275, 725). The final callback detaches the
 * panel, returns the game stage to idle for the stored request id and plays the begin sound. draw
 * multiplies every size and offset by the actor's X scale, so the shrink applies to the whole
 * panel.
 */
package app.overlay;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import java.util.Locale;

import app.assets.Assets;
import app.assets.SoundPlayer;
import app.assets.TextRenderer;
import app.data.GameLevel;
import graphics.BatchClipper;
import app.screen.GameStage;

public class ReadyGoArcadeBanner extends Actor implements Runnable {
	// background
	private TextureRegion background;
	// those to fill
	private String message;
	private TextureRegion icon;
	// runtime variables
	private int requestId;
	
	public ReadyGoArcadeBanner() {
		// prepare background atlas region
		final TextureAtlas txatlas = Assets.getPauseAtlas();
		background = txatlas.findRegion("ready_go_arcade");
		// The width of 502 matches the drawn background and is used to center the panel. The
		// height of 2 only enters the vertical placement in show, giving y = 399, while draw
		// always uses a height of 92.
		setSize(502f, 2f);
		setTouchable(Touchable.disabled);
	}
	
	public void show(int requestId) {
		// store request id
		this.requestId = requestId;
		// depends on arcade config, construct
		// appropriate icon and message
		final TextureAtlas txatlas = Assets.getPauseAtlas();
		// Any configuration not listed here keeps the icon and message from the previous show.
		switch (GameLevel.levelConfig) {
		case MovesFlip:
			icon = txatlas.findRegion("ready_go_moves_flip");
			// Locale.US keeps the formatting of the counts independent of the device locale.
			message = String.format(Locale.US, "Remove all bricks in %d moves.", GameLevel.movesLimit);
			break;
		case MovesObject:
			icon = txatlas.findRegion("ready_go_moves_object");
			message = String.format(Locale.US, "Collect goal stars in %d moves.", GameLevel.movesLimit);
			break;
		case MovesScore:
			icon = txatlas.findRegion("ready_go_moves_score");
			message = String.format(Locale.US, "Get %d points in %d moves.", GameLevel.scoreGoal, GameLevel.movesLimit);
			break;
		case TimeFlip:
			icon = txatlas.findRegion("ready_go_time_flip");
			message = String.format(Locale.US, "Remove all bricks in %d seconds.", GameLevel.timeLimit);
			break;
		default:
			break;
		}
		// add to actor list & setup transition
		final GameStage gmStage = GameStage.getInstance();
		gmStage.addActor(this);
		clearActions();
		// The entry move's -10 and the jitter's +10 cancel, leaving x = (480 - 502) / 2 = -11. The
		// 502-wide panel therefore overhangs the 480-wide stage by 11 on each side.
		setPosition(480f, (800f - getHeight()) / 2f);
		setScale(1f);
		getColor().a = 1f;
		// After the 1 s hold, the panel moves to (275, 725) and shrinks to 0.4 scale over half a
		// second, fading out only in the last 0.1 s of that move.
		addAction(Actions.sequence(
				Actions.delay(0.5f),
				Actions.moveBy((480f - getWidth()) / 2f - 10f - 480f, 0f, 0.2f, Interpolation.sine),
				Actions.moveBy(20f, 0f, 0.08f),
				Actions.moveBy(-15f, 0f, 0.08f),
				Actions.moveBy(5f, 0f, 0.08f),
				Actions.delay(1f),
				Actions.parallel(
						Actions.moveTo(275f, 725f, 0.5f, Interpolation.sineIn),
						Actions.scaleTo(0.4f, 0.4f, 0.5f, Interpolation.sineIn),
						Actions.delay(0.4f, Actions.fadeOut(0.1f))
					),
				Actions.run(this)
			));
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		final float x = getX();
		final float y = getY();
		final float scale = getScaleX();
		BatchClipper.begin(batch);
		// draw background
		batch.setColor(getColor());
		// The actor color set just above carries the fade's alpha to both images. parentAlpha is
		// not applied.
		batch.draw(background, x, y, scale * 502f, scale * 92f);
		// Offsets are in unscaled panel units multiplied by scale. For example, at scale 0.4 the
		// text starts 41.6 units right of x with a size of 5.6.
		batch.draw(icon, x + 12f * scale, y + 4f * scale, scale * 82f,  scale * 83f);
		TextRenderer.drawText(batch, message, x + 104f * scale, y + 39f * scale, scale * 14f);
		BatchClipper.end(batch);
	}
	
	@Override
	public void run() {
		// The panel detaches before control returns to the stage, and the begin sound marks the
		// start of play.
		remove();
		final GameStage gmStage = GameStage.getInstance();
		gmStage.returnToIdle(requestId);
		SoundPlayer.playSound(SoundPlayer.SND_BEGIN);
	}
}
