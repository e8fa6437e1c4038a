package board;

import com.badlogic.gdx.scenes.scene2d.Actor;

/** The board's own overlay layer under the gems, sized to the grid. */
public class Hud extends Actor {
    public Hud(Board board) {
        setSize(board.getWidth(), board.getHeight());
    }
}
