/*
 * Floats a score number on layer 3, tinted from an eight-entry palette, up 80 pixels while it
 * fades. spawn gets a pooled instance and calls start, which sets the text, position and color and
 * queues actions ending in RemoveActorAction. draw centers digit images from the "float_score"
 * regions, which ScoreRegions caches until Assets releases.
 */
package effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import app.assets.Assets;
import app.assets.Releasable;
import app.fx.RemoveActorAction;
import app.screen.GameStage;

public class ScoreEffect extends Actor implements Pool.Poolable {

	/**
	 * Seven colors are built from 0–255 components, plus white, so colorIndex must be 0..7.
	 */
	private static final Color[] palette = {
			createColor(0xf9, 0x57, 0xec), createColor(0xff, 0xf5, 0x00),
			createColor(0x30, 0xce, 0xfe), createColor(0x74, 0xff, 0x56),
			createColor(0xff, 0x2f, 0x43), createColor(0xff, 0xa9, 0x1f),
			createColor(0xb0, 0x71, 0xfa), Color.WHITE
	};

	private String text;

	public static void spawn(int score, float x, float y, int colorIndex) {
		ScoreEffect scoreEffect = Pools.obtain(ScoreEffect.class);
		scoreEffect.start(score, x, y, colorIndex);
		GameStage.getInstance().addToLayer(scoreEffect, 3);
	}

	private static int digitValue(char zero) {
		// Maps a character such as '7' to 7, its index among the digit regions.
		return zero - '0';
	}

	private static Color createColor(int r, int g, int b) {
		return new Color(r / 255F, g / 255F, b / 255F, 1);
	}

	@Override
	public void reset() {
	}

	public void start(int score, float x, float y, int colorIndex) {
		text = String.valueOf(score);
		setPosition(x, y);
		// The palette colors all have alpha 1, so this also undoes the fade from a previous run.
		setColor(palette[colorIndex]);
		addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, 80, 0.8f), Actions.delay(0.3f, Actions.fadeOut(0.5f))), RemoveActorAction.obtain()));
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		float baseColor = batch.getColor().toFloatBits();
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		// Each digit is 18 wide, so for "250" drawing starts 27 left of the actor's x.
		float x = getX() - text.length() * 18 * 0.5F;
		float y = getY() - 11.5F;
		for (int i = 0, n = text.length(); i < n; ++i) {
			batch.draw(ScoreRegions.getDigitRegion(digitValue(text.charAt(i))), x, y);
			x += 18;
		}
		batch.setColor(baseColor);
	}

	private static class ScoreRegions implements Releasable {

		private static Array<TextureAtlas.AtlasRegion> digitRegions;

		static {
			Assets.addListener(new ScoreRegions());
		}

		public static TextureRegion getDigitRegion(int i) {
			// The digit regions are looked up once and reused until release sets them to null.
			if (digitRegions == null) {
				digitRegions = Assets.getBoardAtlas().findRegions("float_score");
			}
			return digitRegions.get(i);
		}

		@Override
		public void release() {
			digitRegions = null;
		}

	}

}
