/*
 * Shows a praise word on layer 3 and plays its sound when a combo first reaches one of five
 * thresholds. showPraise maps the new combo to a level and compares it with the old combo. launch
 * queues the same rise-and-fade sequence that ComboEffect uses. draw takes the word image from
 * PraiseRegions, which caches each image lazily and clears the cache when Assets releases.
 */
package effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import java.util.Arrays;

import app.assets.Assets;
import app.assets.Releasable;
import app.assets.SoundPlayer;
import app.fx.RemoveActorAction;
import graphics.BatchClipper;
import app.screen.GameStage;

public class PraiseEffect extends Actor implements Pool.Poolable {

	private int praiseIndex;

	public static void showPraise(int newCombo, int oldCombo) {
		if (newCombo >= 3) {
			// The thresholds are 3, 5, 7, 9 and 11. Combo 8 gives (8-3)/2 = 2 and a threshold of
			// 7. Combos past 11 stay at index 4.
			int praiseIndex = Math.min((newCombo - 3) / 2, 4);
			int nextCombo = 3 + praiseIndex * 2;
			// The effect fires only when this change crosses the threshold. 6→8 shows index 2, 7→8
			// shows nothing, and 4→8 shows only index 2, skipping level 1.
			if (newCombo >= nextCombo && oldCombo < nextCombo) {
				PraiseEffect praiseEffect = Pools.obtain(PraiseEffect.class);
				praiseEffect.launch(praiseIndex);
				GameStage.getInstance().addToLayer(praiseEffect, 3);
				// Sound IDs line up with praiseWords by position, so both arrays must keep the
				// same order.
				SoundPlayer.playSound(praiseIndices[praiseIndex]);
			}
		}
	}

	public void launch(int praiseIndex) {
		this.praiseIndex = praiseIndex;
		setPosition(240, 288);
		getColor().a = 1;
		addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, 120, 0.8F), Actions.delay(0.3F, Actions.fadeOut(0.5f))), RemoveActorAction.obtain()));
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		float baseColor = batch.getColor().toFloatBits();
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		BatchClipper.draw(batch, PraiseRegions.getRegion(praiseIndex), getX(), getY());
		batch.setColor(baseColor);
	}

	@Override
	public void reset() {
		// Index 0 is a valid level; launch always overwrites it.
		praiseIndex = 0;
	}

	private static class PraiseRegions implements Releasable {

		private final static String[] praiseWords = {"good", "perfect", "awesome", "spectacular", "unbelievable"};

		private static TextureRegion[] praiseRegions = new TextureRegion[praiseWords.length];

		static {
			Assets.addListener(new PraiseRegions());
		}

		public static TextureRegion getRegion(int index) {
			// Each slot is filled from the atlas on first use; the index must be 0..4.
			TextureRegion region = praiseRegions[index];
			if (region == null) {
				region = Assets.getBoardAtlas().findRegion(praiseWords[index]);
				praiseRegions[index] = region;
			}
			return region;
		}

		@Override
		public void release() {
			// Clearing every slot makes getRegion fetch again after assets reload.
			Arrays.fill(praiseRegions, null);
		}

	}

	private static int[] praiseIndices = {SoundPlayer.SND_GOOD, SoundPlayer.SND_PERFECT, SoundPlayer.SND_AWESOME,
			SoundPlayer.SND_SPECTACULAR, SoundPlayer.SND_UNBELIEVABLE};

}
