/*
 * Draws the button's region through RegionButton, then writes its text centred horizontally on the
 * actor's origin point. The text is tinted by the actor colour with parentAlpha applied. While no
 * positive maximum width is set, the text is drawn at its own size; once setMaxWidth gives one,
 * the text is fitted to that width.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import app.assets.TextRenderer;
import graphics.BatchClipper;

// A RegionButton with text rendering support.
public class LabelButton extends RegionButton
{
	protected String text;
	protected float lineHeight;
	protected float maxWidth;

	public LabelButton(int index, String text, float lineHeight) {
		super(index);

		this.text = text;
		this.lineHeight = lineHeight;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		BatchClipper.begin(batch);

		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

		// maxWidth starts at 0, so fitting stays off until setMaxWidth is given a positive value.
		if (maxWidth <= 0) {
			TextRenderer.drawTextAligned(batch, text,
					getX() + getOriginX(), getY() + getOriginY() - 0.5f * lineHeight,
					lineHeight, TextRenderer.Alignment.Center);
		} else {
			TextRenderer.drawTextFitted(batch, text,
					getX() + getOriginX(), getY() + getOriginY() - 0.5f * lineHeight,
					maxWidth, lineHeight, TextRenderer.Alignment.Center);
		}

		BatchClipper.end(batch);
	}

	public void setMaxWidth(float maxWidth) {
		this.maxWidth = maxWidth;
	}
}
