/*
 * Shows the levels of one world for arcade play. setWorld sets the world's background and fills a
 * scrolling group with one LevelItem per level. A tap on an item is ignored while the list is
 * dragged, plays a locked sound for a locked level, and otherwise prepares the game context,
 * resets and loads the level and starts arcade mode. Every event then still reaches the overlay's
 * close and back handling.
 */
package ui.levelselect;

import com.badlogic.gdx.scenes.scene2d.Event;

import app.assets.BackgroundManager;
import app.assets.SoundPlayer;
import app.core.InputSwitchScreen;
import app.data.GameLevel;
import app.screen.ActionEvent;
import app.screen.GameStage;
import app.ui.ScrollGroup;

import game.board.LevelRules;

import app.game.GameContext;

public class ArcadeLevelList extends LevelSelectOverlay {

    private int worldId;

    private ScrollGroup scroller = new ScrollGroup();

    /**
     * Returns false in every branch, so handle always passes the event on to the overlay as well.
     */
    private boolean onTouch(ActionEvent event) {
        if (event.getTarget() instanceof LevelItem) {
            if (!scroller.isDragging()) {
                LevelItem item = (LevelItem)event.getTarget();
                if (item.isUnlocked()) {
                    SoundPlayer.playSound(SoundPlayer.SND_BUTTON2);

                    // The game screen is put up and the session reset before the level loads, so
                    // the new level starts from a fresh state.
                    GameContext.instance.prepareClassic();
                    GameLevel.reset();

                    GameLevel.loadLevel(item.getLevelNumber());

                    GameStage.getInstance().startLevel(LevelRules.GameMode.Arcade, true);
                } else {
                    SoundPlayer.playSound(SoundPlayer.SND_LOCKED);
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

    public int getWorldId() {
        return worldId;
    }

    public ArcadeLevelList(InputSwitchScreen listener) {
        super(listener);

        scroller.setBounds(42, 148, 396, 479);
        addContent(scroller);

    }

    public boolean isDragging() {
        return scroller.isDragging();
    }

    public void resetScroll() {
        scroller.setScrollPercent(0);
    }

    public void setWorld(int worldId) {
        this.worldId = worldId;
        setBackground(BackgroundManager.mapStageToBg(worldId));

        LevelItem item;
        final int levelCount = LevelRules.ScoreCalc.levelCountOf(worldId);
        scroller.setContentHeight(levelCount * 69);
        // Clearing before adding keeps the items of a previously shown world from piling up under
        // the new ones.
        scroller.clear();
        for (int i = 1; i <= levelCount; i++) {
            item = new LevelItem(this, i);
            // Items sit 69 units apart and are 67 high, placed from the bottom so level 1 is at
            // the top: with 10 levels, level 1 lands at y 622 and level 10 at y 1.
            item.setBounds(0, (levelCount - i) * 69 + 1, 396, 67);
            scroller.addActor(item);
        }
    }

}
