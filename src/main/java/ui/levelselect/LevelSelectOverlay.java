/*
 * Shared base for the world and level selection overlays: a HUD stage with a 0.7 background alpha,
 * a content group that subclasses fill through addContent, a close button and a decorative frame.
 * It listens to its own events, and a tap on the close button or the back key plays a sound and
 * asks the listener to go back. Subclasses override handle for their own items and then call this
 * version.
 */
package ui.levelselect;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import app.assets.Assets;
import app.assets.SoundPlayer;
import app.core.InputSwitchScreen;
import app.screen.ActionEvent;
import app.screen.ButtonFactory;
import app.screen.HudStage;
import app.ui.AtlasImage;
import app.ui.RegionButton;

import app.input.InputUtil;

public abstract class LevelSelectOverlay extends HudStage implements EventListener {

    public final InputSwitchScreen listener;

    private Group frameGroup;
    private RegionButton closeButton;

    private Group contentGroup = new Group();

    public LevelSelectOverlay(InputSwitchScreen listener) {
        this.listener = listener;

        addListener(this);

        setBackgroundAlpha(0.7f);

        // add content
        addActor(contentGroup);

        // add close button
        closeButton = ButtonFactory.createBackButtonAt(0, 350, 28);
        addActor(closeButton);

        // The frame group is added last, after the content and the close button, so it is drawn
        // over the edges of the scrolling content.
        frameGroup = new Group();
        // With touch disabled, taps over the frame fall through to the actors beneath it.
        frameGroup.setTouchable(Touchable.disabled);
        frameGroup.setTransform(false);
        addActor(frameGroup);

        Actor n;

        TextureAtlas a = Assets.getMenuAtlas();

        n = new AtlasImage(a, "arcade_frame_left");
        n.setBounds(30, 148, 16, 479);
        frameGroup.addActor(n);

        n = new AtlasImage(a, "arcade_frame_right");
        n.setBounds(434, 148, 16, 479);
        frameGroup.addActor(n);

        // The top and bottom strips run from x 30 to 450 and cover the ends of the side pieces,
        // bordering the 148 to 627 band that the subclasses' scrollers fill.
        n = new AtlasImage(a, "arcade_frame_top");
        n.setBounds(30, 627, 420, 16);
        frameGroup.addActor(n);

        n = new AtlasImage(a, "arcade_frame_bottom");
        n.setBounds(30, 132, 420, 16);
        frameGroup.addActor(n);

        n = new AtlasImage(a, "arcade_title");
        n.setBounds(3, 633, 474, 161);
        frameGroup.addActor(n);
    }

    @Override
    public boolean handle(Event event) {
        boolean click = false;
        if (event instanceof ActionEvent) {
            if (event.getTarget() == closeButton) {
                click = true;
            }
        }
        else {
            if (InputUtil.isBackKey(event))
                click = true;
        }
        if (click) {
            SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
            listener.goBack();
        }
        // Returns false even after going back, so the event is never marked handled here.
        return false;
    }

    public void addContent(Actor actor) {
        contentGroup.addActor(actor);
    }

}
