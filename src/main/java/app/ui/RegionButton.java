/*
 * Draws one of three texture regions for a pressable button: disabled when touch is not fully
 * enabled, pressed while held, up otherwise. A null choice falls back to the up region. The
 * actor's tint, scale and rotation are applied, and the batch colour is restored afterwards. A hit
 * padding can enlarge the touch area on every side.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

// Region driven pressable actor
public class RegionButton extends PressableActor
{
	public final int index;

	private TextureRegion upRegion;
	private TextureRegion downRegion;
	private TextureRegion disabledRegion;
	/**
	 * Extra touch margin on each side; 0 keeps Actor's normal bounds test.
	 */
	private float hitPadding;


	public RegionButton(int buttonIndex) {
		this.index = buttonIndex;
	}

	public void drawRegion(SpriteBatch batch, float parentAlpha, TextureRegion region) {
		// A missing region, such as an atlas without _pressed or _disabled entries, falls back to
		// the up image.
		if (region == null) {
			region = upRegion;
		}

		float startColor = batch.getColor().toFloatBits();
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

		float scaleX = getScaleX();
		float scaleY = getScaleY();
		float rotation = getRotation();

		// Without scale or rotation the plain draw is enough; otherwise scaling and rotation
		// happen about the origin point.
		if (scaleX == 1.0f && scaleY == 1.0f && rotation == 0.0f) {
			batch.draw(region, getX(), getY(), getWidth(), getHeight());
		} else {
			batch.draw(region, getX(), getY(), getOriginX(), getOriginY(),
					getWidth(), getHeight(), scaleX, scaleY, rotation);
		}

		batch.setColor(startColor);
	}

	public void setRegionsFromAtlas(TextureAtlas buttonAtlas, String buttonName) {
		setRegions(
				buttonAtlas.findRegion(buttonName),
				buttonAtlas.findRegion(buttonName + "_pressed"),
				buttonAtlas.findRegion(buttonName + "_disabled"));
	}

	public void setRegions(TextureRegion upRegion, TextureRegion downRegion, TextureRegion disabledRegion) {
		this.upRegion = upRegion;
		this.downRegion = downRegion;
		this.disabledRegion = disabledRegion;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		TextureRegion drawRegion = upRegion;

		// Disabled is checked before pressed, so a button that loses touch while held shows its
		// disabled image.
		if (!isTouchEnabled()) {
			drawRegion = disabledRegion;
		} else if (isPressed()) {
			drawRegion = downRegion;
		}

		drawRegion(batch, parentAlpha, drawRegion);
	}

	public void setHitPadding(float padding) {
		hitPadding = padding;
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		if (hitPadding == 0) {
			return super.hit(x, y, touchable);
		}

		if (touchable && getTouchable() != Touchable.enabled)
			return null;

		// Padding 10 on a button 50 wide accepts x from -10 up to, but not including, 60.
		if (x < -hitPadding || x >= getWidth() + hitPadding ||
				y < -hitPadding || y >= getHeight() + hitPadding) {
			return null;
		}

		return this;
	}
}
