/*
 * Abstract full-screen popup that assembles a frame from icon-atlas pieces around a content group,
 * plus a back button. It closes through GameContext when that button is actioned or the back key
 * arrives, after playing a button sound. Subclasses supply getTitle, which picks the title image,
 * and add their actors through addContent.
 */
package app.screen;

import app.assets.Assets;
import app.assets.SoundPlayer;
import app.ui.AtlasImage;
import app.ui.RegionButton;
import app.input.InputUtil;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import app.game.GameContext;

public abstract class PopupFrame extends HudStage implements EventListener {
    private Group content = new Group();
    private RegionButton closeButton;

    public PopupFrame() {
        addListener(this);

        setBackgroundAlpha(0.7f);

        TextureAtlas atlas = Assets.getIconAtlas();

        Actor left = new AtlasImage(atlas, "frame_left");
        left.setBounds(24, 108, 20, 565);
        addActor(left);

        Actor right = new AtlasImage(atlas, "frame_right");
        right.setBounds(436, 108, 20, 565);
        addActor(right);

        Actor bottom = new AtlasImage(atlas, "frame_bottom");
        bottom.setBounds(44, 108, 392, 20);
        addActor(bottom);

        // getTitle runs inside this constructor, before subclass fields are initialised, so it
        // must not rely on them.
        Actor title = new AtlasImage(atlas, "frame_title_" + getTitle());
        title.setBounds(12, 602, 456, 156);
        addActor(title);

        // Content spans x 45 to 435 and y 129 to 601, just inside the side pieces at 44 and 436,
        // the bottom piece ending at 128 and the title starting at 602.
        content.setBounds(45, 129, 390, 472);
        addActor(content);

        closeButton = ButtonFactory.createBackButtonAt(0, 350, 28);
        addActor(closeButton);
    }

    @Override
    public boolean handle(Event event) {
        if (event instanceof ActionEvent) {
            if (event.getTarget() != closeButton) {
                return false;
            }
        } else if (!InputUtil.isBackKey(event)) {
            return false;
        }

        SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
        close();
        return false;
    }

    public abstract String getTitle();

    public void addContent(Actor a) {
        content.addActor(a);
    }

    public void close() {
        GameContext.instance.goBack();
    }
}
