package board;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import app.screen.Dimmer;
import util.TurnLock;
import util.Shuffler;
import game.board.LevelRules;

/**
 * Board view of 480x480 units on an 8x8 grid. Child order keeps effects above the dimmer and the
 * gems below it.
 */
public class Board2 extends Group {
    private final Group gemLayer;
    private final GameBoard grid;
    private final Group effectLayer;
    private final Dimmer fader;
    private final TurnLock spawner;
    private final IntArray[] spawnQueues;
    private final IntArray pending;
    private final int[] columnOrder;

    public Board2(GameBoard grid) {
        this.gemLayer =  new Group();
        this.grid = grid;
        setSize(480.0f, 480.0f);
        this.gemLayer.setSize(480.0f, 480.0f);
        this.effectLayer = new Group();
        this.effectLayer.setSize(480.0f, 480.0f);
        this.fader = new Dimmer(0.7f);
        this.spawner = new TurnLock();
        addActor(this.gemLayer);
        addActor(this.fader);
        addActor(this.effectLayer);
        this.spawnQueues = new IntArray[8];
        for (int i2 = 0; i2 < 8; i2++) {
            this.spawnQueues[i2] = new IntArray();
        }
        this.pending = new IntArray();
        this.columnOrder = new int[8];
        for (int i3 = 0; i3 < 8; i3++) {
            this.columnOrder[i3] = i3;
        }
    }

    private static void clearGroup(Group group) {
        Array<Actor> children = group.getChildren();
        while (children.size > 0) {
            // The loop only ends because freeing a gem removes it from its group in reset().
            // Children must all be Gems.
            Gem.free((Gem) children.get(0));
        }
    }

    public Gem spawnGem(int col, int row) {
        Gem obtain = Gem.obtain();
        obtain.setKind(0);
        IntArray intArray = this.spawnQueues[col];
        // Queued types for the column come first, then random types in 0..typeCount()-1.
        obtain.setType(intArray.size > 0 ? intArray.removeIndex(0) : MathUtils.random(LevelRules.typeCount() - 1));
        this.grid.cellAt(col, row).setProp(obtain);
        this.gemLayer.addActor(obtain);
        return obtain;
    }

    public void fillBoard(int[][] iArr) {
        for (int i = 0; i < 8; i++) {
            for (int i2 = 0; i2 < 8; i2++) {
                // Cells coded -1 become empty.
                Gem gem = Gem.decode(iArr[i][i2]);
                Cell cellAt = this.grid.cellAt(i, i2);
                cellAt.setProp(gem);
                if (gem != null) {
                    gem.setPosition(cellAt.getX(), cellAt.getY());
                    this.gemLayer.addActor(gem);
                }
            }
        }
    }

    public void clearAll() {
        clearGroup(this.gemLayer);
        clearGroup(this.effectLayer);
    }

    public void addEffect(Gem gem) {
        this.effectLayer.addActor(gem);
    }

    public void clearBoard() {
        clearAll();
        this.fader.setVisible(false);
        this.spawner.clear();
        for (IntArray queue : this.spawnQueues) {
            queue.clear();
        }
        this.pending.clear();
    }

    public boolean isDimmed() {
        return this.fader.isVisible();
    }

    public int takeNext() {
        // Only the first acquire fades the dimmer in. Nested holders share it.
        if (!this.spawner.isLocked()) {
            this.fader.fadeIn(0.2f);
        }
        return this.spawner.acquire();
    }

    public void queueSpawns(int[][] iArr) {
        for (int i = 0; i < 8; i++) {
            int[] iArr2 = iArr[i];
            if (iArr2 != null) {
                this.spawnQueues[i].addAll(iArr2);
            }
        }
        // The rest of the board is picked here too, so that no random gem lines up and the board
        // is not reshuffled away from the lesson.
        for (int i = 0; i < 8; i++) {
            IntArray queue = this.spawnQueues[i];
            while (queue.size < 8) {
                int type;
                do {
                    type = MathUtils.random(LevelRules.typeCount() - 1);
                } while (queuedAt(i, queue.size - 1) == type && queuedAt(i, queue.size - 2) == type
                        || queuedAt(i - 1, queue.size) == type
                        && (queuedAt(i - 2, queue.size) == type || queuedAt(i + 1, queue.size) == type)
                        || queuedAt(i + 1, queue.size) == type && queuedAt(i + 2, queue.size) == type);
                queue.add(type);
            }
        }
    }

    /** The type queued at index of column col, or -1. */
    private int queuedAt(int col, int index) {
        return col >= 0 && col < 8 && index >= 0 && index < this.spawnQueues[col].size ? this.spawnQueues[col].get(index) : -1;
    }

    public void queueRemoval(int i) {
        this.pending.add(i);
    }

    public void exportState(int[][] iArr) {
        for (int i = 0; i < 8; i++) {
            for (int i2 = 0; i2 < 8; i2++) {
                Gem gem = this.grid.cellAt(i, i2).getProp();
                if (gem != null) {
                    int[] iArr2 = iArr[i];
                    if (gem.isSwapping()) {
                        // A gem in the middle of a swap is saved as its swap partner.
                        gem = gem.getPartner();
                    }
                    iArr2[i2] = Gem.encode(gem);
                } else {
                    iArr[i][i2] = -1;
                }
            }
        }
    }

    public void advance(int i) {
        this.spawner.release(i);
        if (!this.spawner.isLocked()) {
            this.fader.fadeOut(0.2f);
            Array<Actor> children = this.effectLayer.getChildren();
            // addActor() takes the actor out of effectLayer, which shrinks the list and ends the
            // loop.
            while (children.size > 0) {
                this.gemLayer.addActor(children.peek());
            }
        }
    }

    /**
     * Gives one pending kind to at most one plain gem per call. It scans columns in random order,
     * from row 7 down.
     */
    public void dropPending() {
        if (this.pending.size > 0) {
            // Only gems still above the visible area may take a pending kind.
            float f = 800.0f - this.grid.getY() - 5.0f;
            Shuffler.shuffle(this.columnOrder, MathUtils.random);
            for (int i = 0; i < this.columnOrder.length; i++) {
                int i2 = 8;
                while (--i2 >= 0) {
                    Gem gem = this.grid.cellAt(this.columnOrder[i], i2).getProp();
                    if (gem == null || gem.isFalling()) {
                        continue;
                    }
                    // Gems below the threshold are already in view, so the rest of that column is
                    // skipped.
                    if (gem.getY() < f) {
                        break;
                    }
                    if (gem.getKind() == 0) {
                        gem.setKind(this.pending.pop());
                        return;
                    }
                }
            }
        }
    }
}
