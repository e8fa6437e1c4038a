package board;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;

import app.assets.Assets;

/** Points at a gem with a pulsing light square over it; null shows nothing. */
public class Hints extends Actor {
    private static TextureRegion light;
    private Gem gem;
    private float time;

    /** A white region, loaded on first use; the board's selection frame draws with it too. */
    static TextureRegion light() {
        if (light == null) {
            light = new TextureRegion(Assets.loadTexture("white.png"));
        }
        return light;
    }

    public void show(Gem gem) {
        this.gem = gem;
        time = 0;
    }

    public void clear() {
        gem = null;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        if (gem == null) {
            return;
        }
        batch.setColor(1, 1, 1, (0.2f + 0.2f * MathUtils.sin(time * 6)) * parentAlpha);
        batch.draw(light(), gem.getX(), gem.getY(), 60, 60);
        batch.setColor(1, 1, 1, 1);
    }
}
