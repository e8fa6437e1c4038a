/*
 * Shows a rising, fading "N combo" label on layer 3 for combos of 3 or more. spawn filters the
 * value and calls start, which stores the digits and queues a move-and-fade sequence that ends in
 * RemoveActorAction. draw lays out digit images followed by the combo word. Both images come from
 * ComboRegions, which fetches them from the atlas on first use and clears its cache when Assets
 * releases.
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

public class ComboEffect extends Actor implements Pool.Poolable {

	private String text;

	public static void spawn(int combo) {
		if (combo >= 3) {
			ComboEffect comboEffect = Pools.obtain(ComboEffect.class);
			comboEffect.start(combo);
			GameStage.getInstance().addToLayer(comboEffect, 3);
		}
	}

	public void start(int combo) {
		text = String.valueOf(combo);
		setPosition(240, 288);
		// Alpha is reset to 1 because a pooled instance ended its last run faded to 0.
		getColor().a = 1;
		// The label rises 120 over 0.8 s. The fade starts after 0.3 s and lasts 0.5 s, so both
		// finish together before removal.
		addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, 120, 0.8f), Actions.delay(0.3f, Actions.fadeOut(0.5f))), RemoveActorAction.obtain()));
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		float baseColor = batch.getColor().toFloatBits();
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		// This is half the total width: 40 per digit, a 20 gap and the 260-wide word. For "12" it
		// is (80+20+260)*0.5 = 180, so drawing starts at 240-180 = 60.
		float textWidth = (text.length() * 40 + 20 + 260) * 0.5F;
		float x = getX() - textWidth, y = getY() - 38 * 0.5F;
		for (int i = 0, n = text.length(); i < n; ++i) {
			// Subtracting 48 ('0') turns a digit character into its index among the "combo_num"
			// regions.
			batch.draw(ComboRegions.getDigitRegion(text.charAt(i) - 48), x, y);
			x += 40;
		}
		x += 20;
		batch.draw(ComboRegions.getComboRegion(), x, y);
		// Restores the batch color from the saved packed bits so later actors are not tinted.
		batch.setColor(baseColor);
	}

	@Override
	public void reset() {
		text = null;
	}

	private static class ComboRegions implements Releasable {

		private static Array<TextureAtlas.AtlasRegion> digitRegions;
		private static TextureRegion comboRegion;

		static {
			// The listener is registered once, when ComboRegions is first used.
			Assets.addListener(new ComboRegions());
		}

		public static TextureRegion getDigitRegion(int i) {
			if (digitRegions == null) {
				digitRegions = Assets.getBoardAtlas().findRegions("combo_num");
			}
			return digitRegions.get(i);
		}

		public static TextureRegion getComboRegion() {
			if (comboRegion == null) {
				comboRegion = Assets.getBoardAtlas().findRegion("combos");
			}
			return comboRegion;
		}

		@Override
		public void release() {
			digitRegions = null;
			comboRegion = null;
		}

	}

}
