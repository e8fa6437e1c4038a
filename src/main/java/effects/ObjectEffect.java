/*
 * Plays a burst on layer 4 for an object: a 60x60 image grows, spins and fades out over 0.8 s, and
 * RemoveActorAction then takes it off the stage. init picks the image and resets the transform
 * left over from a previous pooled run. draw applies the actor's color, scale and rotation about
 * the center origin.
 */
package effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import app.assets.Assets;
import app.fx.RemoveActorAction;
import app.screen.GameStage;

public class ObjectEffect extends Actor implements Pool.Poolable {

	private TextureRegion region;

	public static void spawn(int type, float x, float y) {
		ObjectEffect objectEffect = Pools.obtain(ObjectEffect.class);
		objectEffect.init(type, x, y);
		GameStage.getInstance().addToLayer(objectEffect, 4);
	}

	private void init(int type, float x, float y) {
		// Type 14 selects "object1"; any other type selects "object2".
		region = Assets.getHudAtlas().findRegion(type == 14 ? "object1" : "object2");
		setPosition(x, y);
		setSize(60, 60);
		setOrigin(30, 30);
		// Alpha, scale and rotation are restored because the last run ended faded, scaled to 20
		// and turned by 144 degrees.
		getColor().a = 1;
		setScale(1);
		setRotation(0);
		// In parallel over 0.8 s, the image scales from 1 to 20 with sineIn and turns 144 degrees.
		// The fade covers only the last 0.4 s.
		addAction(Actions.sequence(Actions.parallel(Actions.delay(0.4f, Actions.fadeOut(0.4f)), Actions.scaleTo(20f, 20f, 0.8f, Interpolation.sineIn), Actions.rotateBy(144, 0.8f, Interpolation.sine)), RemoveActorAction.obtain()));
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		float baseColor = batch.getColor().toFloatBits();
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		batch.setColor(baseColor);
	}

	@Override
	public void reset() {
		region = null;
	}

}
