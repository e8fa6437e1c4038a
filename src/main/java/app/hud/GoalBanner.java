/*
 * Shows a banner that cannot be touched and is tilted 8 degrees. show() zooms and fades it in, and
 * hide() makes it disappear at once.
 */
package app.hud;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.assets.Assets;
import app.ui.AtlasImage;

public class GoalBanner extends AtlasImage {

    public GoalBanner() {
        super(Assets.getBoardAtlas(), "goal_achieved");
        setTouchable(Touchable.disabled);
        setPosition(280, 715);
        setSize(184, 69);
        // The origin is half of the 184x69 size, so scaling and rotation pivot on the image's
        // centre.
        setOrigin(92, 34.5f);
        setRotation(8);
    }

    public void show() {
        // A repeated call while the banner is visible returns here, so the entrance animation does
        // not restart.
        if (isVisible()) return;
        setVisible(true);
        clearActions();
        setScale(7);
        getColor().a = 0;
        addAction(Actions.sequence(Actions.alpha(0.4f, 0.3f),
                Actions.delay(0.1f, Actions.parallel(Actions.fadeIn(0.2f, Interpolation.pow3),
                        Actions.scaleTo(1, 1, 0.25f, Interpolation.pow3)))));
    }

    public void hide() {
        setVisible(false);
        clearActions();
    }
}
