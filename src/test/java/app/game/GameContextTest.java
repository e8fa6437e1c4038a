/*
 * Starts the game to its title screen and checks the screen type, the number of buttons and that
 * the back key exits. countButtons walks the actor tree recursively, counting each RegionButton
 * and descending into every other Group, so buttons nested in tables count too.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

import app.GdxTestSupport;
import app.core.TitleScreen;
import app.ui.RegionButton;

class GameContextTest {
    private static int countButtons(Group group) {
        int count = 0;
        for (Actor actor : group.getChildren()) {
            if (actor instanceof RegionButton) {
                count++;
            } else if (actor instanceof Group) {
                count += countButtons((Group) actor);
            }
        }
        return count;
    }

    @Test
    void loadsThenShowsTheTitleWhoseBackKeyEndsTheGame() throws InterruptedException {
        GameContext game = GdxTestSupport.startToTitle();
        assertInstanceOf(TitleScreen.class, game.getScreen());
        // GdxTestSupport records the title screen's stage as the input processor.
        Stage title = (Stage) GdxTestSupport.inputProcessor;
        assertTrue(countButtons(title.getRoot()) == 4, "Arcade, Classic, Help and settings");
        assertFalse(GdxTestSupport.exited);
        title.keyUp(Input.Keys.BACK);
        assertTrue(GdxTestSupport.exited);
    }
}
