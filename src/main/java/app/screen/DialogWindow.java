/*
 * Modal dialog drawn over a full 480 by 800 dimmed overlay. Callers add message actors and buttons
 * and set a DialogCallback, then call open, which lays the buttons out in a row, shows the window
 * and takes keyboard and scroll focus. The window listens to itself and to every button. An action
 * event selects the target button's index and the back key cancels; both hide the window first, so
 * callback.hide runs before onSelect or cancel.
 */
package app.screen;

import app.assets.Assets;
import app.ui.LabelButton;
import app.ui.NinePatchActor;
import app.ui.RegionButton;
import app.input.InputUtil;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

public class DialogWindow extends Group implements EventListener {
    protected Dimmer overlay = new Dimmer();

    protected NinePatchActor panel;
    protected Group messageArea;
    protected Array<LabelButton> buttons;
    protected DialogCallback callback;

    public DialogWindow() {
        setSize(480, 800);
        setVisible(false);
        addListener(this);

        addActor(overlay);

        panel = new NinePatchActor(Assets.getIconAtlas().findRegion("dialog"), 24);
        panel.setBounds(48, 360, 384, 215);
        addActor(panel);

        messageArea = new Group();
        messageArea.setBounds(70, 443, 340, 110);
        addActor(messageArea);

        buttons = new Array<LabelButton>(2);
    }

    public void addButton(String text) {
        // The index is the count before adding, so buttons are numbered 0, 1, ... in the order
        // added, and that number is what onSelect receives.
        LabelButton button = new LabelButton(buttons.size, text, 12);
        button.setY(382);
        button.setSize(92, 39);
        button.setOrigin(46, 19.5f);

        button.setRegionsFromAtlas(Assets.getIconAtlas(), "dialog_button");
        buttons.add(button);
        addActor(button);

        button.addListener(this);
    }

    public void addMessage(Actor actor) {
        messageArea.addActor(actor);
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public void setOverlayAlpha(float alpha) {
        overlay.setDimAlpha(alpha);
    }

    public void open() {
        int l = buttons.size;
        if (l > 0) {
            // This uses integer division. With two buttons, (340 - 184) / 2 = 78, giving x = 70 +
            // 39 = 109 and 109 + 170 = 279, which spreads them evenly over the 340-wide message
            // area. The l > 0 check avoids dividing by zero.
            float unitWidth = (340 - 92 * l) / l;
            for (int i = 0; i < buttons.size; ++i) {
                buttons.get(i).setX(70 + unitWidth / 2 + (92 + unitWidth) * i);
            }
        }
        setVisible(true);

        // getStage() is used unchecked, so the window must already be on a stage before open or
        // hide is called.
        getStage().setKeyboardFocus(this);
        getStage().setScrollFocus(this);

        if (callback != null) {
            callback.show();
        }
    }

    public boolean handle(Event event) {
        int clickedIndex;
        if (event instanceof ActionEvent) {
            hide();
            if (callback != null) {
                clickedIndex = ((RegionButton)event.getTarget()).index;
                callback.onSelect(clickedIndex);
            }
        } else if (InputUtil.isBackKey(event)) {
            hide();
            if (callback != null) {
                callback.cancel();
            }
        }

        // Every event reaching here is stopped and reported handled, so the dialog swallows input.
        // Stopping also keeps an event already handled by a button's listener from reaching the
        // window's own listener again as it bubbles.
        event.stop();
        return true;
    }

    public void hide() {
        setVisible(false);

        getStage().setKeyboardFocus(null);
        getStage().setScrollFocus(null);

        if (callback != null) {
            callback.hide();
        }
    }

    public interface DialogCallback {
        void onSelect(int option);
        void cancel();
        
        void show();
        void hide();
    }
}
