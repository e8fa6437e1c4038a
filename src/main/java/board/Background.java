package board;

import com.badlogic.gdx.scenes.scene2d.Actor;

/** The layer between the cells and the gems; the cells draw their own checker. */
public class Background extends Actor {
}
