/*
 * Resolves one set of matched gems, pooled through libGDX Pools. Gems join through addTile or
 * merge, each linked back to this resolver. finish then, when some gem is swapping or none is
 * locked, either plays the three-gem pop or, for larger sets, finds runs in a grid over the set's
 * bounding box, marks special gems, plays effects, slides the rest toward a special gem and adds
 * score. Afterwards it unlinks every gem and returns itself to the pool, with its scratch grids
 * cleared or overwritten for the next use.
 */
package game.board;

import app.assets.Assets;
import app.assets.Releasable;
import app.assets.SoundPlayer;
import board.Board;
import board.Gem;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import app.effect.FragmentEffects;
import effects.AnimationEffect;
import app.fx.OnceAction;
import java.util.Arrays;
import java.util.Iterator;
import app.device.Vibrator;

public class MatchResolver implements Pool.Poolable {
    /**
     * Neighbour offsets for the slide search, where DX is added to the row and DY to the column:
     * indices 0 to 3 step column - 1, row - 1, row + 1 and column + 1.
     */
    private static final int[] DX = new int[]{0, -1, 1, 0};
    private static final int[] DY = new int[]{-1, 0, 0, 1};
    /**
     * Set to true in the static block, so every assertion check in this class is skipped.
     */
    static final boolean assertionsDisabled;
    private final Array<Gem> tiles = new Array<Gem>(true, 8);
    /**
     * How many runs cover each cell; 2 means the cell lies in both a row run and a column run.
     */
    private final byte[][] matchCounts = new byte[8][8];
    private final Gem[][] tileGrid = new Gem[8][8];
    /**
     * Stage code per cell: 1 for a crossing, 2 for four consecutive columns in one row, 3 for four
     * consecutive rows in one column, 4 for five or more, 0 for none.
     */
    private final int[][] specialGrid = new int[8][8];
    /**
     * Set by updateBusy when any gem is swapping; passed to Vibrator.baseScore.
     */
    private boolean busy;

    public static MatchResolver obtain() {
        return Pools.obtain(MatchResolver.class);
    }

    public static void release(MatchResolver  matchResolver) {
        Pools.free(matchResolver);
    }

    private static void playEffect(int col, int row, int width, int height) {
        boolean disabled = assertionsDisabled;
        // One side must be 1 and the other at least 3.
        if (!disabled && width != 1 && height != 1) {
            throw new AssertionError();
        }
        if (width != 1) {
            if (!disabled && width < 3) {
                throw new AssertionError();
            }
            // runs longer than 5 are split into two effects
            if (width > 5) {
                // Longer runs are split into two halves: a length of 7 plays a 3 at col and a 4 at
                // col + 3.
                int half = width / 2;
                playEffect(col, row, half, 1);
                playEffect(col + half, row, width - half, 1);
                return;
            }
        } else {
            if (!disabled && height < 3) {
                throw new AssertionError();
            }
            if (height > 5) {
                int half = height / 2;
                playEffect(col, row, 1, half);
                playEffect(col, row + half, 1, height - half);
                return;
            }
        }

        // The effect is centred on the run at 30 units per cell from its first corner and turned
        // 90 degrees when width is 1; getAnimation gets a length of 3 to 5.
        AnimationEffect.spawn(MatchEffects.getAnimation(width != 1 ? width : height), 0.3F,
                Board.colToX(col) + width * 60 * 0.5F, Board.rowToY(row) + height * 60 * 0.5F,
                width != 1 ? 0.0F : 90.0F);
    }

    /**
     * True when any gem in the set is locked.
     */
    private boolean hasAnimating() {
        Iterator<Gem> iterator = this.tiles.iterator();

        Gem gem;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            gem = iterator.next();
        } while (!gem.isLocked());

        return true;
    }

    private void resolveMatches() {
        int minCol = 8;
        int maxCol = -1;
        int minRow = 8;
        int maxRow = -1;

        int cellRow;

        Gem tile;
        for (Iterator<Gem> iterator = this.tiles.iterator(); iterator.hasNext(); ) {
            tile = iterator.next();
            cellRow = tile.getCellRow();
            minRow = Math.min(cellRow, minRow);
            maxRow = Math.max(cellRow, maxRow);
            cellRow = tile.getCellColumn();
            minCol = Math.min(cellRow, minCol);
            maxCol = Math.max(cellRow, maxCol);
        }

        Gem[][] gemGrid = this.tileGrid;
        byte[][] checkedGrid = this.matchCounts;
        int[][] specialGrid = this.specialGrid;
        Iterator<Gem> gridIterator = this.tiles.iterator();

        while (gridIterator.hasNext()) {
            tile = gridIterator.next();
            gemGrid[tile.getCellRow()][tile.getCellColumn()] = tile;
        }

        // Last start index that leaves room for three cells: with rows 2 to 6, lastRow is 4.
        int lastRow = maxRow + 1 - 3;
        int lastCol = maxCol + 1 - 3;



        int checkedCount;
        int outerCellColumn,outerCellRow, innerCellColumn,innerCellRow,  matchLen;
        // Find horizontal 3-matches
        for (outerCellRow = minRow; outerCellRow <= maxRow; ++outerCellRow) {
            for (outerCellColumn = minCol; outerCellColumn <= lastCol; ++outerCellColumn) {
                if (gemGrid[outerCellRow][outerCellColumn] != null) {
                    matchLen = 1;
                    while (true) {
                        // The index advances inside the run, so scanning resumes after the run
                        // instead of restarting within it.
                        ++outerCellColumn;
                        if (outerCellColumn > maxCol || gemGrid[outerCellRow][outerCellColumn] == null) {
                            if (matchLen >= 3) {
                                do {
                                    // Counts every cell of the run: a length-3 run stopped at
                                    // column 5 marks columns 2, 3 and 4.
                                    checkedGrid[outerCellRow][outerCellColumn - matchLen] = (byte) (checkedGrid[outerCellRow][outerCellColumn - matchLen] + 1);
                                    --matchLen;
                                } while (matchLen > 0);
                            }
                            break;
                        }

                        ++matchLen;
                    }
                }
            }
        }

        // Find vertical 3-matches
        for (outerCellColumn = minCol; outerCellColumn <= maxCol; ++outerCellColumn) {
            for (outerCellRow = minRow; outerCellRow <= lastRow; ++outerCellRow) {
                if (gemGrid[outerCellRow][outerCellColumn] != null) {
                    matchLen = 1;
                    while (true) {
                        ++outerCellRow;
                        if (outerCellRow > maxRow || gemGrid[outerCellRow][outerCellColumn] == null) {
                            if (matchLen >= 3) {
                                do {
                                    checkedGrid[outerCellRow - matchLen][outerCellColumn] = (byte) (checkedGrid[outerCellRow - matchLen][outerCellColumn] + 1);
                                    --matchLen;
                                } while (matchLen > 0);
                            }
                            break;
                        }

                        ++matchLen;
                    }
                }
            }
        }

        // Cells matched in both directions become special
        for (outerCellRow = minRow; outerCellRow <= maxRow; ++outerCellRow) {
            for (outerCellColumn = minCol; outerCellColumn <= maxCol; ++outerCellColumn) {
                byte[] matchCells = checkedGrid[outerCellRow];
                if (matchCells[outerCellColumn] == 2) {
                    specialGrid[outerCellRow][outerCellColumn] = 1;
                } else {
                    specialGrid[outerCellRow][outerCellColumn] = 0;
                }

                // Reset cell status
                matchCells[outerCellColumn] = 0;
            }
        }

        // Score starts from the gem count and whether a swap was involved, then gains a bonus per
        // run and per gem.
        int gemScore = Vibrator.baseScore(tiles.size, busy);

        for (outerCellRow = minRow; outerCellRow <= maxRow; ++outerCellRow) {
            for (outerCellColumn = minCol; outerCellColumn <= lastCol; ++outerCellColumn) {
                if (gemGrid[outerCellRow][outerCellColumn] != null) {
                    matchLen = 1;

                    do {
                        ++outerCellColumn;
                        if (outerCellColumn <= maxCol && gemGrid[outerCellRow][outerCellColumn] != null) {
                            ++matchLen;
                            continue;
                        }

                        if (matchLen >= 3) {
                            innerCellColumn = outerCellColumn - matchLen;
                            playEffect(outerCellRow, innerCellColumn, 1, matchLen);
                            // For runs longer than 3, findSpecial picks a gem in the run that is
                            // not yet special; it gets code 2 for exactly four and 4 for five or
                            // more.
                            if (matchLen > 3) {
                                tile = findSpecial(outerCellRow, outerCellRow, innerCellColumn, outerCellColumn - 1);
                                if (tile != null) {
                                    specialGrid[tile.getCellRow()][tile.getCellColumn()] = matchLen == 4 ? 2 : 4;
                                }
                            }
                            gemScore += Vibrator.lengthBonus(matchLen);

                        }
                        break;
                    } while (true);
                }
            }
        }

        for (outerCellColumn = minCol; outerCellColumn <= maxCol; ++outerCellColumn) {
            for (outerCellRow = minRow; outerCellRow <= lastRow; ++outerCellRow) {
                if (gemGrid[outerCellRow][outerCellColumn] != null) {
                    matchLen = 1;

                    do {
                        ++outerCellRow;
                        if (outerCellRow <= maxRow && gemGrid[outerCellRow][outerCellColumn] != null) {
                            ++matchLen;
                            continue;
                        }

                        if (matchLen >= 3) {
                            innerCellRow = outerCellRow - matchLen;
                            playEffect(innerCellRow, outerCellColumn, matchLen, 1);
                            if (matchLen > 3) {
                                tile = findSpecial(innerCellRow, outerCellRow - 1, outerCellColumn, outerCellColumn);
                                if (tile != null) {
                                    // Same rule along the other index, except that four gives code
                                    // 3.
                                    specialGrid[tile.getCellRow()][tile.getCellColumn()] = matchLen == 4 ? 3 : 4;
                                }
                            }
                            gemScore += Vibrator.lengthBonus(matchLen);
                        }
                        break;
                    } while (true);
                }
            }
        }

        for (outerCellRow = minRow; outerCellRow <= maxRow; ++outerCellRow) {
            for (outerCellColumn = minCol; outerCellColumn <= maxCol; ++outerCellColumn) {
                tile = gemGrid[outerCellRow][outerCellColumn];
                if (tile != null) {
                    // Every gem starts falling and gets the fusion visual after 0.2 s; special
                    // gems take their stage code, and all are locked for 0.5 s.
                    tile.setFalling(true);
                    tile.scheduleAction(0.2F, RemoveTileAction.class);
                    checkedCount = specialGrid[outerCellRow][outerCellColumn];
                    if (checkedCount != 0) {
                        tile.setStage(checkedCount);
                        tile.lockFor(0.5F);
                    } else {
                        // ordinary gems slide toward the nearest special gem
                        matchLen = 1;
                        Actor gem = null;

                        int dirIndex;
                        int outerCheckedRow;
                        int outerCheckedColumn;
                        while (gem == null) {
                            if (!assertionsDisabled && matchLen >= 8) {
                                throw new AssertionError();
                            }

                            for (dirIndex = 0; dirIndex < 4; ++dirIndex) {
                                // Searches outward one distance at a time: a gem at row 3, column
                                // 2 checks (3,1), (2,2), (4,2) and (3,3), then the same at
                                // distance 2, taking the first special cell inside the bounding
                                // box.
                                outerCheckedRow = outerCellRow + DX[dirIndex] * matchLen;
                                outerCheckedColumn = outerCellColumn + DY[dirIndex] * matchLen;
                                if (outerCheckedRow >= minRow && outerCheckedRow <= maxRow && outerCheckedColumn >= minCol && outerCheckedColumn <= maxCol && specialGrid[outerCheckedRow][outerCheckedColumn] != 0) {
                                    gem = gemGrid[outerCheckedRow][outerCheckedColumn];
                                    break;
                                }
                            }

                            ++matchLen;
                        }

                        // The 0.28 s delay plus the 0.22 s slide end together with the 0.5 s lock.
                        tile.addAction(Actions.delay(0.28F, Actions.moveTo(gem.getX(), gem.getY(), 0.22F, Interpolation.sine)));
                        tile.lockFor(0.5F);
                    }

                    tile.getCell().flagDrop(0.5F);
                    tile.getCell().flagNeighbors(0.5F);
                    tile.scheduleSwap(0.2F, null);
                    gemScore += Vibrator.tileScore(tile);
                }
            }
        }

        // Empties the grid so the next use of this pooled instance starts clean.
        for (outerCellRow = minRow; outerCellRow <= maxRow; ++outerCellRow) {
            for (outerCellColumn = minCol; outerCellColumn <= maxCol; ++outerCellColumn) {
                gemGrid[outerCellRow][outerCellColumn] = null;
            }
        }

        // (min + max + 1) × 30 is the box centre in 60-unit cells: rows 2 to 4 give 210, that is
        // 3.5 cells.
        Vibrator.addScore(gemScore, (minRow + maxRow + 1) * 30, (minCol + maxCol + 1) * 30, this.tiles.get(0).getType());
        SoundPlayer.playSound(SoundPlayer.SND_MATCH_MORE);
    }

    private void resolveTriple() {

        final int PRELIM_LIVETIME = 0;

        // A triple scores base 3 plus the length-3 bonus, and the loop adds each gem's own score.
        int gemScore = Vibrator.baseScore(3, this.busy) + Vibrator.lengthBonus(3);

        Gem gem;
        for (Iterator<Gem> iterator = this.tiles.iterator(); iterator.hasNext(); gemScore += Vibrator.tileScore(gem)) {
            gem = iterator.next();
            gem.setFalling(true);
            // Grows to 1.15 in 0.06 s, then shrinks to 0.382 over 0.24 s while fading to alpha 0
            // in the last 0.06 s, ending with the 0.3 s lock.
            gem.addAction(Actions.parallel(
                    Actions.scaleTo(1.15F, 1.15F, 0.06F, Interpolation.sineOut),
                    Actions.delay(0.06F, Actions.scaleTo(0.382F, 0.382F, 0.24F, Interpolation.sineIn)),
                    Actions.delay(0.24F, Actions.alpha(PRELIM_LIVETIME, 0.06F, Interpolation.sineOut))
            ));
            gem.lockFor(0.3F);
            gem.getCell().flagDrop(0.3F);
            gem.getCell().flagNeighbors(0.3F);
            gem.swap(null);
        }

        gem = this.tiles.get(1);
        // The score is shown at the second gem added to the set.
        Vibrator.addScore(gemScore, gem.getCenterX(), gem.getCenterY(), gem.getType());
        SoundPlayer.playSound(SoundPlayer.SND_MATCH_3);
    }

    /**
     * Among the rectangle's gems that are not already special, returns the first whose pair lists
     * it first; failing that, the last paired gem seen; failing that, the one with the smallest
     * getElapsed. -1 marks that none was seen yet.
     */
    private Gem findSpecial(int startRow, int endRow, int startCol, int endCol) {
        Gem lastPaired = null;
        Gem youngest = null;
        float minElapsed = -1.0F;

        for(int r = startRow; r <= endRow; ++r) {
            for(int c = startCol; c <= endCol; ++c) {
                if (this.specialGrid[r][c] == 0) {
                    Gem tile = this.tileGrid[r][c];
                    if (!assertionsDisabled && tile == null) {
                        throw new AssertionError();
                    }

                    if (tile.pair != null) {
                        if (tile.pair.getFirst() == tile) {
                            return tile;
                        }

                        lastPaired = tile;
                    } else if (minElapsed == -1.0F || tile.getElapsed() < minElapsed) {
                        minElapsed = tile.getElapsed();
                        youngest = tile;
                    }
                }
            }
        }

        return lastPaired == null ? youngest : lastPaired;
    }

    /**
     * Sets busy only if some gem is swapping; finish evaluates it first, so busy is refreshed on
     * every call.
     */
    private boolean updateBusy() {
        this.busy = false;
        Iterator<Gem> iterator = this.tiles.iterator();

        Gem gem;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            gem = iterator.next();
        } while(!gem.isSwapping());

        this.busy = true;
        return true;
    }

    public void addTile(Gem tile) {
        // A gem already linked to a resolver is ignored, so addTile never adds a linked gem twice.
        if (tile.link == null) {
            tile.link = this;
            this.tiles.add(tile);
        }
    }

    public void finish() {
        if (assertionsDisabled || this.tiles.size >= 3) {
            // Resolution happens only when some gem is swapping or none is locked; either way
            // every gem is unlinked and this resolver is pooled, so it must not be used after
            // finish.
            if (this.updateBusy() || !this.hasAnimating()) {
                if (this.tiles.size == 3) {
                    this.resolveTriple();
                } else {
                    this.resolveMatches();
                }
            }

            while(this.tiles.size > 0) {
                this.tiles.pop().link = null;
            }

            release(this);
        } else {
            throw new AssertionError();
        }
    }

    public void merge(MatchResolver other) {
        if (!assertionsDisabled && other == this) {
            throw new AssertionError();
        } else {
            Iterator<Gem> iterator = other.tiles.iterator();

            while(iterator.hasNext()) {
                Gem tile = iterator.next();
                tile.link = this;
                this.tiles.add(tile);
            }

            // other is pooled here and its reset empties its list, so callers must drop it.
            release(other);
        }
    }

    @Override
    public void reset() {
        // Only the list needs clearing; resolveMatches zeroes or overwrites the grids it reads.
        this.tiles.clear();
    }

    static {
        assertionsDisabled = true;
    }

    public static class RemoveTileAction extends OnceAction {
        private RemoveTileAction() {
        }

        @Override
        public void run() {
            // Runs once when its scheduled 0.2 s delay ends, replacing the gem's visual and
            // scattering fragments.
            Gem tile = (Gem) this.actor;
            tile.setVisual(FusionEffect.class);
            FragmentEffects.scatterFragments(tile);
        }
    }

    public static class MatchEffects implements Releasable {
        private static Animation[] cache = new Animation[3];

        private MatchEffects() {
        }

        public static Animation getAnimation(int id) {
            // Lazily loads the frames named effect_match_ plus the length at 0.05 s per frame; id
            // must be 3, 4 or 5.
            Animation animation = cache[id - 3];
            if (animation != null)
                return animation;
            animation = new Animation(0.05F, Assets.getEffectAtlas().findRegions("effect_match_" + id));
            cache[id - 3] = animation;
            return animation;
        }

        @Override
        public void release() {
            // Drops cached animations when assets are released; the static block registers an
            // instance so this gets called.
            Arrays.fill(cache, null);
        }

        static {
            Assets.addListener(new MatchEffects());
        }
    }

    private static class FusionEffect extends Gem.GemSprite {
        private FusionEffect() {
        }

        @Override
        public void refresh() {
            // Shows the fusion region indexed by the gem's type.
            this.setRegion(Assets.getHudAtlas().findRegion("fusion", gem.getType()));
        }
    }
}
