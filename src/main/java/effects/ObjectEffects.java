package effects;

import app.assets.SoundPlayer;
import app.data.GameLevel;
import board.GameBoard;
import board.Gem;

/**
 * The object goal: objects (gem kinds 14 and 15) drop in with the new gems; one that reaches the
 * bottom row is taken off the board and counted, until both goals are met.
 */
public class ObjectEffects {
    private final GameBoard board;
    private boolean enabled;

    public ObjectEffects(GameBoard board) {
        this.board = board;
    }

    public void enable() {
        for (int i = 0; i < GameLevel.objectGoalA; i++) {
            board.queueKind(14);
        }
        for (int i = 0; i < GameLevel.objectGoalB; i++) {
            board.queueKind(15);
        }
        enabled = true;
    }

    public void update(float delta) {
        if (!enabled) {
            return;
        }
        for (int col = 0; col < 8; col++) {
            Gem gem = board.cellAt(col, 0).getProp();
            if (gem != null && (gem.getKind() == 14 || gem.getKind() == 15) && gem.isMatchable()) {
                if (gem.getKind() == 14) {
                    GameLevel.objectsA++;
                } else {
                    GameLevel.objectsB++;
                }
                ObjectEffect.spawn(gem.getKind(), gem.getCenterX(), gem.getCenterY());
                SoundPlayer.playSound(SoundPlayer.SND_OBJECT_FELL);
                gem.lockFor(0.1f);
                gem.getCell().flagDrop(0.1f);
                gem.swap(null);
                gem.setVisible(false);
            }
        }
        if (GameLevel.objectsA >= GameLevel.objectGoalA && GameLevel.objectsB >= GameLevel.objectGoalB) {
            GameLevel.levelEnded = true;
            enabled = false;
        }
    }
}
