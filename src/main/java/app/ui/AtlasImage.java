package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Draws one region over its bounds, tinted by its colour times parentAlpha, scaled and turned
 * about its origin; flipped draws it mirrored left to right. A null region draws nothing.
 */
public class AtlasImage extends Actor {
    private TextureRegion region;
    private boolean flip;

    public AtlasImage() {
        this(null, false);
    }

    public AtlasImage(TextureRegion region) {
        this(region, false);
    }

    public AtlasImage(TextureAtlas atlas, String name) {
        this(atlas.findRegion(name), false);
    }

    public AtlasImage(TextureRegion region, boolean flip) {
        this.flip = flip;
        setRegion(region);
    }

    /** Takes the region's size. */
    public void setRegion(TextureRegion region) {
        this.region = region;
        if (region != null) {
            setSize(region.getRegionWidth(), region.getRegionHeight());
        }
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        if (region == null) {
            return;
        }
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        float width = getWidth();
        batch.draw(region, flip ? getX() + width : getX(), getY(), flip ? width - getOriginX() : getOriginX(), getOriginY(),
                flip ? -width : width, getHeight(), getScaleX(), getScaleY(), getRotation());
    }
}
