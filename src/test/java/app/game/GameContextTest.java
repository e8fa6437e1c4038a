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
import app.core.LoadingScreen;
import app.core.TitleScreen;
import app.ui.RegionButton;

class GameContextTest {
    static PlatformServices services() {
        return GdxTestSupport.stub(PlatformServices.class, (m, a) -> null);
    }

    /** Starts the game and runs frames until the title is up. */
    static GameContext startToTitle() throws InterruptedException {
        GdxTestSupport.init();
        GameContext game = new GameContext(services());
        game.create();
        assertInstanceOf(LoadingScreen.class, game.getScreen());
        for (int i = 0; i < 2000 && !(game.getScreen() instanceof TitleScreen); i++) {
            game.render();
            Thread.sleep(2);
        }
        assertInstanceOf(TitleScreen.class, game.getScreen());
        return game;
    }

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
        startToTitle();
        Stage title = (Stage) GdxTestSupport.inputProcessor;
        assertTrue(countButtons(title.getRoot()) == 4, "Arcade, Classic, Help and settings");
        assertFalse(GdxTestSupport.exited);
        title.keyUp(Input.Keys.BACK);
        assertTrue(GdxTestSupport.exited);
    }
}
