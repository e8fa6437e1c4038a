/*
 * Throws a sprite fragment on layer 0 that flies under constant downward acceleration and spins
 * until it leaves the screen. spawnRandom picks a velocity and spin, and spawn fills a pooled
 * instance. act moves the piece with the Easing helpers at -1920 per second squared. setRegion
 * derives the off-screen margin from the region's size.
 */
package effects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import graphics.BatchClipper;
import motion.Easing;
import app.screen.GameStage;

public class DebrisEffect extends Actor implements Pool.Poolable {

	private TextureRegion region;
	private float velocityX, velocityY;
	private float spin;
	private float radius;

	public static void spawnRandom(TextureRegion region, float x, float y) {
		// Horizontal speed is -320..320, vertical speed -240..640 (mostly upward), and spin
		// -900..900 degrees per second.
		spawn(region, x, y, MathUtils.random(-320, 320), MathUtils.random(-240, 640), MathUtils.random(-900, 900));
	}

	public static void spawn(TextureRegion region, float x, float y, float velocityX, float velocityY, float spin) {
		DebrisEffect debrisEffect = Pools.obtain(DebrisEffect.class);
		debrisEffect.setX(x);
		debrisEffect.setY(y);
		debrisEffect.setVelocity(velocityX, velocityY, spin);
		debrisEffect.setRegion(region);
		GameStage.getInstance().addToLayer(debrisEffect, 0);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// The distance is computed from the velocity at the start of the step, so velocityY must
		// be updated only after this line.
		translate(Easing.linearDistance(velocityX, delta), Easing.distance(velocityY, -1920, delta));
		velocityY = Easing.velocityAfter(velocityY, -1920, delta);
		rotate(spin * delta);
		// Kill self if out of screen.
		if (getX() < -radius || getX() > 480 + radius || getY() < -radius) {
			remove();
			Pools.free(this);
		}
	}

	public void setRegion(TextureRegion region) {
		this.region = region;
		int regionWidth = region.getRegionWidth();
		int regionHeight = region.getRegionHeight();
		// The diagonal is used as the margin at any rotation. A 30x40 region gives a radius of 50,
		// so the piece is freed only once its position is more than 50 past an edge.
		radius = (float) Math.sqrt(regionWidth * regionWidth + regionHeight * regionHeight);
	}

	public void setVelocity(float velocityX, float velocityY, float spin) {
		this.velocityX = velocityX;
		this.velocityY = velocityY;
		this.spin = spin;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		BatchClipper.drawRotated(batch, region, getX(), getY(), getRotation());
	}

	@Override
	public void reset() {
		// Velocity and spin are left as they are because spawn always sets them through
		// setVelocity.
		region = null;
	}

}
