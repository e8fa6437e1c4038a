/*
 * Lists the seven worlds in a vertical scroller on top of the shared overlay. A tap on an unlocked
 * world asks the listener to open it, and taps on coming-soon or locked worlds play their own
 * sounds. Taps made while the list is dragged are ignored. Every event still reaches the overlay's
 * close and back handling.
 */
package ui.levelselect;

import com.badlogic.gdx.scenes.scene2d.Event;

import app.assets.SoundPlayer;
import app.core.InputSwitchScreen;
import app.screen.ActionEvent;
import app.ui.ScrollGroup;

public class WorldListScreen extends LevelSelectOverlay {

    private ScrollGroup scroller = new ScrollGroup();

    /**
     * Returns false in every branch, so handle always passes the event on to the overlay as well.
     */
    private boolean onTouch(ActionEvent event) {
        if (event.getTarget() instanceof WorldItem) {
            if (!scroller.isDragging()) {
                WorldItem item = (WorldItem)event.getTarget();
                if (item.isUnlocked()) {
                    SoundPlayer.playSound(SoundPlayer.SND_BUTTON2);
                    listener.openWorld(item.getIndex());
                }
                else {
                    if (item.isComingSoon()) {
                        SoundPlayer.playSound(SoundPlayer.SND_COMING_SOON);
                    } else {
                        SoundPlayer.playSound(SoundPlayer.SND_LOCKED);
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean handle(Event event) {
        if (event instanceof ActionEvent) {
            if (onTouch((ActionEvent)event)) {
                return true;
            }
        }
        return super.handle(event);
    }

    public WorldListScreen(InputSwitchScreen listener) {
        super(listener);

        setBackground(5);

        scroller.setBounds(35, 148, 410, 479);
        // The content height is seven rows of 160, matching the items added below.
        scroller.setContentHeight(160 * 7);
        addContent(scroller);

        WorldItem item;
        for (int i = 1; i <= 7; i++) {
            item = new WorldItem(this, i);
            // Rows sit 160 units apart and are 154 high, placed from the bottom so world 1 is on
            // top: world 1 lands at y 963 and world 7 at y 3.
            item.setBounds(0, (7 - i) * 160 + 3, 410, 154);
            scroller.addActor(item);
        }
    }

    public boolean isDragging() {
        return scroller.isDragging();
    }

    public void resetScroll() {
        scroller.setScrollPercent(0);
    }

}
