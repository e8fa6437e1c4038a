/*
 * Plays an animation at a fixed point and rotation on stage layer 1 until its duration runs out,
 * then takes itself off the stage and returns to the pool. spawn gets a pooled instance, fills in
 * animation, duration, position and rotation, and adds it to the stage. act advances the elapsed
 * time that draw also uses to pick the key frame.
 */
package effects;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import graphics.BatchClipper;
import app.screen.GameStage;

public class AnimationEffect extends Actor implements Pool.Poolable {

	private Animation animation;
	private float duration, elapsed;

	public static void spawn(Animation animation, float duration, float x, float y, float rotation) {
		AnimationEffect animationEffect = Pools.obtain(AnimationEffect.class);
		animationEffect.setAnimation(animation);
		animationEffect.setDuration(duration);
		animationEffect.setX(x);
		animationEffect.setY(y);
		animationEffect.setRotation(rotation);
		GameStage.getInstance().addToLayer(animationEffect, 1);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Elapsed is increased before the comparison, so the check uses this frame's time. With
		// duration 0.5 the effect ends on the first frame that takes elapsed past 0.5.
		if ((elapsed += delta) > duration) {
			// Removal comes before freeing so the stage holds no reference to an instance the pool
			// may hand out again.
			remove();
			Pools.free(this);
		}
	}

	public void setAnimation(Animation animation) {
		this.animation = animation;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		BatchClipper.drawRotated(batch, animation.getKeyFrame(elapsed), getX(), getY(), getRotation());
	}

	@Override
	public void reset() {
		animation = null;
		// Clearing elapsed makes a reused instance start again at frame zero. Duration is left as
		// is because spawn always sets it.
		elapsed = 0;
	}

}
