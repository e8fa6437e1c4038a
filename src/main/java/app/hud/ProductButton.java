/*
 * Draws a product button whose count badge shows a save-state value chosen by its Level type. The
 * constructor loads the button, selection, count, add and free regions. Each draw stacks several
 * layers in order: an optional selection glow behind the button, the button itself, a count badge
 * with either a number or an add icon, and an optional tilted free tag. Callers switch
 * highlighting and count visibility through the setters.
 */
package app.hud;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.assets.Assets;
import app.assets.DigitFont;
import app.game.GameContext;
import app.game.Level;
import app.ui.RegionButton;

public class ProductButton extends RegionButton {

    private Level type;
    private boolean highlighted;
    private boolean showCount = true;
    private boolean showFree = false; 

    private TextureRegion selectedRegion, countRegion, addRegion,
    		freeRegion;

    public ProductButton(int id, Level type) {
        super(id);
        this.type = type;
        setRegionsFromAtlas(Assets.getBoardAtlas(), getButtonRegionName(type));
        selectedRegion = Assets.getBoardAtlas().findRegion("btn_product_selected");
        countRegion = Assets.getBoardAtlas().findRegion("btn_product_count");
        addRegion = Assets.getBoardAtlas().findRegion("btn_product_add");
        freeRegion = Assets.getTitleAtlas().findRegion("store_price_free");
        setSize(66, 68);
        setHitPadding(5);
    }

    // -1 means the product has no counter
    private static int getItemCount(Level type) { 
        // Each product reads a different field of the global save state. Hammer_Ad has no counter,
        // and any other Level value fails with an AssertionError.
        switch (type) {
            case Hyper:
                return GameContext.saveState.hints;
            case Hammer:
                return GameContext.saveState.booksXP;
            case Shuffler:
                return GameContext.saveState.rating;
            case Swapper:
                return GameContext.saveState.lives;
            case Hammer_Ad:
                return -1;
            default:
                throw new AssertionError();
        }
    }

    /**
     * These names are board-atlas regions that the constructor passes to setRegionsFromAtlas.
     */
    private static String getButtonRegionName(Level type) {
        switch (type) {
            case Hyper:
                return "btn_hyper";
            case Hammer:
                return "btn_hammer";
            case Shuffler:
                return "btn_shuffler";
            case Swapper:
                return "btn_swapper";
            case Hammer_Ad:
                return "btnHammer_Ad";
            default:
                throw new AssertionError();
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        if (highlighted) {
            // The glow is drawn before super.draw, so it sits behind the button, offset 14 left
            // and 12 down to surround it.
            batch.draw(selectedRegion, getX() - 14, getY() - 12);
        }
        super.draw(batch, parentAlpha);

        if (showCount) {
            // The count is read again on every frame, so the badge follows save-state changes
            // without any listener.
            int itemCount = getItemCount(type);

            if (itemCount != -1) {
                batch.draw(countRegion, getX() + 38, getY());
            }

            // A positive count is centred in a 36x16 box at the badge's x+16. Any other count
            // except -1 shows the add icon instead. For example, 3 hints draws "3" and 0 hints
            // draws the add icon.
            if (itemCount > 0) {
                DigitFont.drawFitted(batch, String.valueOf(itemCount),
                        getX() + 38 + 16, getY() + 8, 36, 16, DigitFont.Alignment.Center);
            } else if (itemCount != -1)   { 
                batch.draw(addRegion, getX() + 42, getY() + 4);
            }
        }

        if (showFree) {
            // The 41x18 free tag is rotated -30 degrees around its own centre, which is placed at
            // (52, 56) relative to the button.
            batch.draw(freeRegion, getX() + 52 - 20.5f, getY() + 56 - 9, 20.5f, 9, 41, 18, 1, 1, -30);
        }
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void toggleHighlighted() {
        this.highlighted = !this.highlighted;
    }
}
