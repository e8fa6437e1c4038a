/*
 * A full-screen 480x800 black image whose alpha sets how strongly it darkens what is drawn beneath
 * it. The alpha comes from the constructor or setDimAlpha, and the fade helpers queue scene2d
 * alpha actions on the image.
 */
package app.screen;

import app.assets.Assets;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class Dimmer extends Image {
	public Dimmer() {
		super(new TextureRegionDrawable(new TextureRegion(Assets.loadTexture("white.png"))));
		setSize(480, 800);
		setColor(0, 0, 0, 0.7f);
	}

	public Dimmer(float dimAlpha) {
		super(new TextureRegionDrawable(new TextureRegion(Assets.loadTexture("white.png"))));
		setSize(480, 800);
		setColor(0, 0, 0, dimAlpha);
	}

	public void fadeIn(float duration) {
		addAction(Actions.fadeIn(duration));
	}

	public void fadeOut(float duration) {
		addAction(Actions.fadeOut(duration));
	}

	public void setDimAlpha(float alpha) {
		setColor(0, 0, 0, alpha);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Image tints the batch with this actor's black colour while drawing, so the batch is
		// reset to opaque white to keep later actors from being darkened.
		super.draw(batch, parentAlpha);
		batch.setColor(1, 1, 1, 1);
	}
}
