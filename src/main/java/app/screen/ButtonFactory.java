/*
 * Builds the game's standard buttons from regions of the icon atlas, each shape with a fixed size,
 * origin and atlas key. Every ...At variant calls its base method and then only sets the position,
 * so size and styling stay in one place. The index argument is passed to the button constructor
 * unchanged.
 */
package app.screen;

import app.assets.Assets;
import app.ui.LabelButton;
import app.ui.RegionButton;

public class ButtonFactory {
    public static RegionButton createBackButton(int index) {
        RegionButton button = new RegionButton(index);
        button.setRegionsFromAtlas(Assets.getIconAtlas(), "btn_back");
        button.setSize(111, 60);
        // The origin is the integer half of 111 by 60, so scaling or rotation pivots about the
        // centre.
        button.setOrigin(55, 30);
        button.setHitPadding(20);

        return button;
    }

    public static RegionButton createBackButtonAt(int index, int x, int y) {
        RegionButton button = createBackButton(index);
        button.setPosition(x, y);
        return button;
    }

    public static LabelButton createCommonButton(int index, String text) {
        LabelButton button = new LabelButton(index, text, 18);
        button.setRegionsFromAtlas(Assets.getIconAtlas(), "btn_common");
        // 96 + 288 + 96 = 480, so the button sits horizontally centred on a 480-wide screen and
        // callers only choose y.
        button.setX(96);
        button.setSize(288, 69);
        button.setOrigin(144, 33);
        return button;
    }

    public static LabelButton createCommonButtonAt(int index, String text, int y) {
        LabelButton button = createCommonButton(index, text);
        button.setY(y);
        return button;
    }

    public static LabelButton createLabelButton(int index, String text) {
        LabelButton button = new LabelButton(index, text, 18);
        button.setRegionsFromAtlas(Assets.getIconAtlas(), "btn_label");
        // 145 + 190 + 145 = 480, so this narrower button is also centred horizontally.
        button.setX(145);
        button.setSize(190, 60);
        button.setOrigin(95, 29);
        button.setMaxWidth(152);
        return button;
    }

    public static LabelButton createLabelButtonAt(int index, String text, int y) {
        LabelButton button = createLabelButton(index, text);
        button.setY(y);
        return button;
    }

    public static RegionButton createIconButton(int index, String key) {
        RegionButton button = new RegionButton(index);
        button.setRegionsFromAtlas(Assets.getIconAtlas(), key);
        // Unlike the other shapes, no origin is set here, and callers must place the button
        // themselves or use createIconButtonAt.
        button.setSize(66, 68);
        button.setHitPadding(5);
        return button;
    }

    public static RegionButton createIconButtonAt(int index, String key, int x, int y) {
        RegionButton button = createIconButton(index, key);
        button.setPosition(x, y);
        return button;
    }
}
