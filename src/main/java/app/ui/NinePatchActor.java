/*
 * Draws a nine-patch stretched over the actor's bounds, tinted by the actor colour with
 * parentAlpha applied. Scale resizes the patch about the origin point, and the batch colour is put
 * back afterwards; with a null patch nothing is drawn.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

// Renders a 9-patch texture as an actor.
public class NinePatchActor extends Actor
{
	private NinePatch patch;

	public NinePatchActor(NinePatch patch) {
		this.patch = patch;
	}

	public NinePatchActor(TextureRegion region, int border) {
		this(new NinePatch(region, border, border, border, border));
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (patch != null) {
			// The batch colour is saved as packed bits and restored at the end, so later draws are
			// not tinted by this actor.
			float startColor = batch.getColor().toFloatBits();
			Color color = getColor();
			batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

			float scaleX = getScaleX();
			float scaleY = getScaleY();

			if (scaleX == 1.0f && scaleY == 1.0f) {
				patch.draw(batch, getX(), getY(), getWidth(), getHeight());
			} else {
				// With scaleX 0.5, width 100 and originX 50, offsetX is 25 and the drawn width is
				// 50, so the patch keeps its centre.
				float offsetX = (1.0f - scaleX) * getOriginX();
				float offsetY = (1.0f - scaleY) * getOriginY();
				patch.draw(batch, getX() + offsetX, getY() + offsetY,
						scaleX * getWidth(), scaleY * getHeight());
			}

			batch.setColor(startColor);
		}
	}
}
