/*
 * Animates gem drops in eight columns, one BoardColumn per column index. Each update syncs a
 * per-row array of pooled ColumnItems with the free gems in the cells, fills empty cells by
 * pulling gems down or spawning new ones above the board, and links the items in row order. It
 * then advances each item under a constant downward acceleration of 1920, landing it on the item
 * below and settling it at its cell; bounce throws nearby gems upward.
 */
package game.board;

import board.Board;
import board.Cell;
import board.GameBoard;
import board.Gem;
import com.badlogic.gdx.utils.Pools;
import motion.Easing;
import util.ItemList;

public class BoardColumns {
    private final BoardColumn[] columns = new BoardColumn[8];

    public BoardColumns(GameBoard board) {
        for (int i = 0; i < 8; ++i)
            columns[i] = new BoardColumn(board, i);
    }

    public void clearColumns() {
        for (int i = 0; i < 8; ++i)
            columns[i].clear();
    }

    public void bounceColumns(float x, float y) {
        for (int i = 0; i < 8; ++i)
            columns[i].bounce(x, y);
    }

    public void updateColumns(float delta) {
        for (int i = 0; i < 8; ++i)
            columns[i].update(delta);
    }

    public static class BoardColumn {
        private final GameBoard board;
        private final int column;
        private final ColumnItem[] items = new ColumnItem[8];
        private final ItemList<ColumnItem> list = new ItemList<ColumnItem>();

        public BoardColumn(GameBoard board, int column) {
            this.board = board;
            this.column = column;
        }

        /**
         * Spawn height for a virtual row at or above 8, 60 units per row: row 8 gives 800 minus
         * the board's y and row 9 sits 60 higher, so gems spawned in one pass stack in the order
         * they fill.
         */
        private float targetY(int row) {
            return 800 - board.getY() + (row - 8) * 60;
        }

        private Cell cellAt(int row) {
            return board.cellAt(column, row);
        }

        // Pulls the next gem above into each empty cell, or spawns a new one above the board.
        private void fillGaps() {
            // r is the next row to take a gem from; it never falls below i + 1 and only grows, so
            // a pulled source is not read again and, once r reaches 8, each further gap gets a
            // spawned gem at a new virtual row.
            int r = 0;
            for (int i = 0; i < 8; ++i) {
                Cell cell = cellAt(i);
                if (cell.getProp() == null
                        && cell.isShown()
                        && cell.isIdle()) {
                    r = Math.max(r, i + 1);
                    while (true) {
                        if (r < 8) {
                            Cell source = cellAt(r);
                            if (source.getProp() == null) {
                                // An empty cell that cannot be moved through stops the search; i =
                                // r - 1 lets the outer loop resume at that blocking row.
                                if (!source.isMovable()) {
                                    i = r - 1;
                                    break;
                                }
                                ++r;
                                continue;
                            }
                            // Only a source that GameBoard.isFree reports as free is pulled down;
                            // otherwise the outer loop resumes above it.
                            if (!GameBoard.isFree(source)) {
                                i = r;
                                break;
                            }
                            Gem gem = cellAt(r).getProp();
                            gem.setHighlighted(true);
                            cellAt(i).setProp(gem);
                            items[i] = items[r];
                            items[r] = null;
                        } else {
                            Gem gem = board.spawnGem(column, i);
                            gem.setHighlighted(true);
                            gem.setX(cell.getX());
                            gem.setY(targetY(r));
                            items[i] = Pools.obtain(ColumnItem.class);
                            items[i].tile = gem;
                        }
                        ++r;
                        break;
                    }
                }
            }
        }

        /**
         * Rebuilds the list in row order, so each item's previous node is the tracked gem in the
         * nearest lower row, which landOnTile and computeStep treat as the gem beneath.
         */
        private void collectItems() {
            list.clear();
            for (int i = 0; i < 8; ++i) {
                ColumnItem item = items[i];
                if (item != null)
                    list.add(item);
            }
        }

        /**
         * Gives each cell holding a free gem an item, reusing the one already in that row, and
         * returns the items of all other rows to the pool.
         */
        private void syncItems() {
            for (int i = 0; i < 8; ++i) {
                Cell cell = cellAt(i);
                Gem gem = cell.getProp();
                if (gem != null
                        && gem.isFree()) {
                    if (items[i] == null)
                        items[i] = Pools.obtain(ColumnItem.class);
                    items[i].tile = gem;
                } else {
                    ColumnItem item = items[i];
                    if (item != null) {
                        Pools.free(item);
                        items[i] = null;
                    }
                }
            }
        }

        public void clear() {
            list.clear();
            for (int i = 0; i < 8; ++i) {
                ColumnItem item = items[i];
                if (item != null) {
                    Pools.free(item);
                    items[i] = null;
                }
            }
        }

        public void bounce(float x, float y) {
            int r = Board.xToCol(x);
            int col = column;
            int i = Math.abs(r - col);
            // Only the column under x and its two neighbours react; i is the distance, 0 or 1.
            if (i <= 1) {
                syncItems();
                collectItems();
                float topY = y - 30;
                for (ColumnItem item = list.first(); item != null; item = item.nextItem()) {
                    if (item.tile.getY() > topY) {
                        // The target height is 180 above topY in the hit column and 150 in a
                        // neighbour.
                        float minY = topY + 180 - i * 30;
                        if (item.tile.getY() < minY) {
                            // upward speed that lifts the gem up to minY under gravity
                            float speed = (float) Math.sqrt((minY - item.tile.getY()) * -2.0F * -1920.0F);
                            if (item.velocity < speed) {
                                item.tile.setHighlighted(true);
                                item.velocity = speed;
                            }
                        }
                        // Only the lowest gem above topY is considered, whether or not it was
                        // lifted.
                        break;
                    }
                }
            }
        }

        public void update(float delta) {
            // Items must match the cells before fillGaps moves them by row, and the list is
            // rebuilt afterwards so moved and spawned gems advance this frame.
            syncItems();
            fillGaps();
            collectItems();
            for (ColumnItem item = list.first(); item != null; item = item.nextItem()) {
                item.advance(delta);
            }
        }
    }

    public static class ColumnItem extends ItemList.Node<ColumnItem> {
        public Gem tile;
        private float bounceTime;
        private float velocity;

        /**
         * If this gem has sunk below the top of the gem beneath, snaps it onto that top and copies
         * that gem's velocity; returns whether it did.
         */
        private boolean landOnTile() {
            ColumnItem item = prevItem();
            if (item != null && !(tile.getY() >= item.tile.getTop())) {
                tile.setY(item.tile.getTop());
                velocity = item.velocity;
                return true;
            } else
                return false;
        }

        /**
         * Snaps the gem to its cell's y and clears motion once the drop reaches or passes the
         * cell.
         */
        private void settle() {
            Gem gem = tile;
            gem.setY(gem.getCell().getY());
            gem.setHighlighted(false);
            velocity = 0;
            bounceTime = 0;
        }

        /**
         * Returns how much of delta to move, 0 meaning wait. Falling gems, gems still rising after
         * the step, and gems with nothing below or a rising gem below use all of delta; the wait
         * applies only to a gem that stops rising this step.
         */
        private float computeStep(float delta) {
            float next, nextY, nextTop;
            ColumnItem item;

            if (velocity < 0) {
                bounceTime = 0;
                return delta;
            }
            next = Easing.velocityAfter(velocity, -1920.0F, delta);
            if (next > 0) {
                bounceTime = 0;
                return delta;
            } else {
                item = prevItem();
                if (item == null
                        || item.velocity > 0) {
                    bounceTime = 0;
                    return delta;
                } else {
                    nextY = tile.getY() + Easing.distance(velocity, -1920.0F, delta);
                    nextTop = nextY;

                    if (next <= item.velocity
                            && nextTop <= item.tile.getTop()) {
                        // On reaching the gem beneath, a resting neighbour makes this gem wait
                        // 0.05 s longer than that neighbour does; a moving one gives 0.05 minus
                        // the time Easing.timeToReach reports, never below 0.
                        bounceTime = item.velocity == 0
                                ? item.bounceTime + 0.05F
                                : Math.max(0, 0.05F - Easing.timeToReach(0, item.velocity, -1920.0F));

                        if (velocity > 0) {
                            // A still-rising gem is first carried to its apex, and that time is
                            // taken out of delta.
                            next = Easing.timeToReach(velocity, 0, -1920.0F);
                            tile.translate(0, Easing.distance(velocity, -1920.0F, next));
                            velocity = 0;
                            delta -= next;
                        }
                    }
                    if (bounceTime > 0) {
                        // The wait consumes delta: with 0.05 left and a 0.016 step it returns 0;
                        // with 0.002 left, the remaining 0.014 is returned for movement.
                        bounceTime -= delta;
                        if (bounceTime >= 0) {
                            return 0;
                        } else {
                            delta = -bounceTime;
                            bounceTime = 0;
                        }
                    }
                    return delta;
                }
            }
        }

        public ColumnItem nextItem() {
            return next();
        }

        public ColumnItem prevItem() {
            return previous();
        }

        public void advance(float delta) {
            // Locked gems do not move but may still be carried onto the gem below, which keeps
            // them highlighted.
            if (!tile.isLocked()) {
                float step = computeStep(delta);

                if (step > 0) {
                    tile.translate(0, Easing.distance(velocity, -1920.0F, step));
                    velocity = Easing.velocityAfter(velocity, -1920.0F, step);
                }
                landOnTile();
                if (tile.getY() <= tile.getCell().getY())
                    settle();
            } else if (landOnTile()) {
                tile.setHighlighted(true);
            }
        }

        @Override
        public void reset() {
            tile = null;
            bounceTime = 0;
            velocity = 0;
            setNext(null);
            setPrevious(null);
        }
    }
}
