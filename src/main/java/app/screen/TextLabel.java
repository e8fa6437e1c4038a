/*
 * Actor that draws a fixed string at its position in the given font size through TextRenderer. The
 * text is tinted by the actor's colour, with alpha multiplied by the parent alpha, and drawing is
 * wrapped in BatchClipper begin and end calls.
 */
package app.screen;

import app.assets.TextRenderer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import graphics.BatchClipper;

public class TextLabel extends Actor {
    private String text;
    private float fontSize;

    public TextLabel(String text, float fontSize) {
        this.text = text;
        this.fontSize = fontSize;
    }

    public static TextLabel create(String text, float fontSize, float x, float y) {
        TextLabel label = new TextLabel(text, fontSize);
        label.setPosition(x, y);
        return label;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        BatchClipper.begin(batch);
        Color color = getColor();
        // Multiplying by parentAlpha lets a fading parent group fade the text too.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        TextRenderer.drawText(batch, text, getX(), getY(), fontSize);

        BatchClipper.end(batch);
    }
}
