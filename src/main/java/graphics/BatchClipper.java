package graphics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

/** Drawing helpers: a stack of saved batch colours, and regions drawn in an actor's frame or centred. */
public final class BatchClipper {
    private static final Array<Color> saved = new Array<Color>();
    private static int depth;

    private BatchClipper() {
    }

    /** Saves the batch colour (a copy: the batch's own is a shared temporary). */
    public static void begin(SpriteBatch batch) {
        if (depth == saved.size) {
            saved.add(new Color());
        }
        saved.get(depth++).set(batch.getColor());
    }

    public static void end(SpriteBatch batch) {
        batch.setColor(saved.get(--depth));
    }

    /** Draws at (x, y) inside the actor, turned and scaled with it about its origin. */
    public static void draw(SpriteBatch batch, Actor actor, TextureRegion region, float x, float y, float width, float height) {
        drawScaledRotated(batch, actor, region, x, y, width, height, 1, 0);
    }

    public static void drawRotated(SpriteBatch batch, Actor actor, TextureRegion region, float x, float y, float width, float height, float rotation) {
        drawScaledRotated(batch, actor, region, x, y, width, height, 1, rotation);
    }

    public static void drawScaledRotated(SpriteBatch batch, Actor actor, TextureRegion region, float x, float y, float width, float height, float scale, float rotation) {
        batch.draw(region, actor.getX() + x, actor.getY() + y, actor.getOriginX() - x, actor.getOriginY() - y, width, height,
                actor.getScaleX() * scale, actor.getScaleY() * scale, actor.getRotation() + rotation);
    }

    /** Draws the region centred on (x, y). */
    public static void draw(SpriteBatch batch, TextureRegion region, float x, float y) {
        drawRotated(batch, region, x, y, 0);
    }

    public static void drawRotated(SpriteBatch batch, TextureRegion region, float x, float y, float rotation) {
        float width = region.getRegionWidth();
        float height = region.getRegionHeight();
        batch.draw(region, x - width / 2, y - height / 2, width / 2, height / 2, width, height, 1, 1, rotation);
    }
}
