package app.screen;

import app.assets.Assets;
import app.ui.LabelButton;
import app.ui.RegionButton;

public class ButtonFactory {
    public static RegionButton createBackButton(int callback) {
        RegionButton button = new RegionButton(callback);
        button.setRegionsFromAtlas(Assets.getIconAtlas(), "btn_back");
        button.setSize(111, 60);
        button.setOrigin(55, 30);
        button.setHitPadding(20);

        return button;
    }

    public static RegionButton createBackButtonAt(int callback, int x, int y) {
        RegionButton button = createBackButton(callback);
        button.setPosition(x, y);
        return button;
    }

    public static LabelButton createCommonButton(int callback, String text) {
        LabelButton button = new LabelButton(callback, text, 18);
        button.setRegionsFromAtlas(Assets.getIconAtlas(), "btn_common");
        button.setX(96);
        button.setSize(288, 69);
        button.setOrigin(144, 33);
        return button;
    }

    public static LabelButton createCommonButtonAt(int callback, String text, int y) {
        LabelButton button = createCommonButton(callback, text);
        button.setY(y);
        return button;
    }

    public static LabelButton createLabelButton(int callback, String text) {
        LabelButton button = new LabelButton(callback, text, 18);
        button.setRegionsFromAtlas(Assets.getIconAtlas(), "btn_label");
        button.setX(145);
        button.setSize(190, 60);
        button.setOrigin(95, 29);
        button.setMaxWidth(152);
        return button;
    }

    public static LabelButton createLabelButtonAt(int callback, String text, int y) {
        LabelButton button = createLabelButton(callback, text);
        button.setY(y);
        return button;
    }

    public static RegionButton createIconButton(int callback, String key) {
        RegionButton button = new RegionButton(callback);
        button.setRegionsFromAtlas(Assets.getIconAtlas(), key);
        button.setSize(66, 68);
        button.setHitPadding(5);
        return button;
    }

    public static RegionButton createIconButtonAt(int callback, String key, int x, int y) {
        RegionButton button = createIconButton(callback, key);
        button.setPosition(x, y);
        return button;
    }
}
