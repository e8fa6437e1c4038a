/*
 * Holds the board's gems in one group, with a dimming overlay above them and an effect group above
 * that, so gems moved to the effect layer stay visible while the board is dimmed. New gems take
 * their types from per-column spawn queues, falling back to random types, and queueSpawns tops
 * those queues up with types that avoid lines of three. fillBoard and exportState restore and save
 * the whole 8x8 board through Gem.decode and Gem.encode. dim and undim share nesting tokens; only
 * the last undim fades out and moves effect gems back down. dropPending hands queued kinds to
 * plain gems still above the visible area.
 */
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

public class GemLayer extends Group {
    private final Group gemLayer;
    private final GameBoard board;
    private final Group effectLayer;
    private final Dimmer fader;
    private final TurnLock dimLock;
    /**
     * One FIFO queue of gem types per column, consumed by spawnGem.
     */
    private final IntArray[] spawnQueues;
    /**
     * Kinds waiting to be given to a spawned gem; pop takes the most recently queued first.
     */
    private final IntArray pending;
    private final int[] columnOrder;

    public GemLayer(GameBoard board) {
        this.gemLayer = new Group();
        this.board = board;
        setSize(480.0f, 480.0f);
        this.gemLayer.setSize(480.0f, 480.0f);
        this.effectLayer = new Group();
        this.effectLayer.setSize(480.0f, 480.0f);
        this.fader = new Dimmer(0.7f);
        this.dimLock = new TurnLock();
        // Add order is draw order: gems, then the dimmer, then effects on top.
        addActor(this.gemLayer);
        addActor(this.fader);
        addActor(this.effectLayer);
        this.spawnQueues = new IntArray[8];
        for (int i = 0; i < 8; i++) {
            this.spawnQueues[i] = new IntArray();
        }
        this.pending = new IntArray();
        this.columnOrder = new int[8];
        for (int i = 0; i < 8; i++) {
            this.columnOrder[i] = i;
        }
    }

    private static void clearGroup(Group group) {
        Array<Actor> children = group.getChildren();
        while (children.size > 0) {
            // Freeing resets the gem, which removes it from its parent, so the list shrinks each
            // pass; every child must be a Gem.
            Gem.free((Gem) children.get(0));
        }
    }

    public Gem spawnGem(int col, int row) {
        Gem gem = Gem.obtain();
        gem.setKind(0);
        IntArray queue = this.spawnQueues[col];
        // A queued type is used first; otherwise a random type from 0 to typeCount - 1 inclusive.
        // The caller sets the position.
        gem.setType(queue.size > 0 ? queue.removeIndex(0) : MathUtils.random(LevelRules.typeCount() - 1));
        this.board.cellAt(col, row).setProp(gem);
        this.gemLayer.addActor(gem);
        return gem;
    }

    public void fillBoard(int[][] layout) {
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                // layout is indexed [col][row]; a -1 code leaves the cell empty.
                Gem gem = Gem.decode(layout[col][row]);
                Cell cell = this.board.cellAt(col, row);
                cell.setProp(gem);
                if (gem != null) {
                    gem.setPosition(cell.getX(), cell.getY());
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
        this.dimLock.clear();
        // Full reset also drops the dim tokens, the spawn queues and the pending kinds, unlike
        // clearAll.
        for (IntArray queue : this.spawnQueues) {
            queue.clear();
        }
        this.pending.clear();
    }

    public boolean isDimmed() {
        return this.fader.isVisible();
    }

    public int dim() {
        // Fades in only for the first holder; every caller gets a token to pass to undim.
        if (!this.dimLock.isLocked()) {
            this.fader.fadeIn(0.2f);
        }
        return this.dimLock.acquire();
    }

    public void queueSpawns(int[][] sequences) {
        for (int i = 0; i < 8; i++) {
            if (sequences[i] != null) {
                this.spawnQueues[i].addAll(sequences[i]);
            }
        }
        // The rest of the board is picked here too, so that no random gem lines up and the board
        // is not reshuffled away from the lesson.
        for (int i = 0; i < 8; i++) {
            IntArray queue = this.spawnQueues[i];
            // Each column is topped up to 8 entries; the loop redraws a type while it would make
            // three in a row with the two entries above it in the same column, or with
            // neighbouring columns at the same queue index, e.g. a column ending in 3, 3 rejects a
            // 3.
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

    public void queueKind(int kind) {
        this.pending.add(kind);
    }

    public void exportState(int[][] layout) {
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                Gem gem = this.board.cellAt(col, row).getProp();
                if (gem != null) {
                    if (gem.isSwapping()) {
                        // A gem in mid-swap is saved as its partner.
                        gem = gem.getPartner();
                    }
                    layout[col][row] = Gem.encode(gem);
                } else {
                    layout[col][row] = -1;
                }
            }
        }
    }

    public void undim(int token) {
        this.dimLock.release(token);
        if (!this.dimLock.isLocked()) {
            // Once no token is held, effect gems go back under the gem layer; addActor removes
            // each from the effect group, so the loop ends.
            this.fader.fadeOut(0.2f);
            Array<Actor> children = this.effectLayer.getChildren();
            while (children.size > 0) {
                this.gemLayer.addActor(children.peek());
            }
        }
    }

    public void dropPending() {
        if (this.pending.size > 0) {
            // Only gems still above the visible area may take a pending kind.
            float top = 800.0f - this.board.getY() - 5.0f;
            // Shuffled columns spread pending kinds over random columns.
            Shuffler.shuffle(this.columnOrder, MathUtils.random);
            for (int i = 0; i < this.columnOrder.length; i++) {
                int row = 8;
                // Rows are scanned from the top down; falling and empty cells are skipped and the
                // column ends at the first gem below the top line.
                while (--row >= 0) {
                    Gem gem = this.board.cellAt(this.columnOrder[i], row).getProp();
                    if (gem == null || gem.isFalling()) {
                        continue;
                    }
                    if (gem.getY() < top) {
                        break;
                    }
                    if (gem.getKind() == 0) {
                        // At most one pending kind is placed per call, on the first plain gem
                        // found.
                        gem.setKind(this.pending.pop());
                        return;
                    }
                }
            }
        }
    }
}
