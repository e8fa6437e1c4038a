/*
 * Non-touchable actor that hands all drawing to BackgroundManager with the stored background
 * number and alpha, which start at -1 and 0. It ignores its own position, its size and the parent
 * alpha.
 */
package app.screen;

import app.assets.BackgroundManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class IconActor extends Actor {
    private int background = -1;
    private float alpha = 0;

    public IconActor() {
        setTouchable(Touchable.disabled);
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        BackgroundManager.renderBackground(batch, background, alpha);
    }
}
