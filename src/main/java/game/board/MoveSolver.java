package game.board;

import app.effect.TileMerger;
import com.badlogic.gdx.utils.Array;

import board.Board;
import board.Cell;
import board.GameBoard;
import board.Gem;
import board.MoveRules;

public class MoveSolver
{
    private final Board board;
    private final MoveRules rules;
    /**
     * All grids here are indexed [x][y], with x the first argument passed to getCell.
     */
    private final boolean[][] occupied = new boolean[8][8];
    private final boolean[][] movable = new boolean[8][8];
    /**
     * One slot per gem type 0..6, indexed by getType().
     */
    private final int[] kindCount = new int[7];
    private final Gem[][] lineGems = new Gem[8][8], swapGems = new Gem[8][8];
    private final boolean[][] hinted = new boolean[8][8]; // result
    private final Array<Gem> hints = new Array<Gem>(64);
    private Gem hint;

    public MoveSolver(Board board, MoveRules rules)
    {
	this.board = board;
	this.rules = rules;
    }

    /**
     * True when the gem in lineGems at (x, y) lies in a line of three or more of its type.
     */
    private boolean hasLineAt(int x, int y)
    {
	// before and after each start at 1 for the gem itself, so before + after - 1 is the run
	// length. For example, two matches before and one after give 3 + 2 - 1 = 4.
	Gem actor = lineGems[x][y];
	if (actor == null)
	    return false;
	int type = actor.getType();
	int before = 1;
	while (x - before >= 0 && isSameKindAt(x - before, y, type))
	    before++;
	int after = 1;
	while (x + after < 8 && isSameKindAt(x + after, y, type))
	    after++;
	if (before + after - 1 >= 3)
	    return true;
	int left = 1;
	while (y - left >= 0 && isSameKindAt(x, y - left, type))
	    left++;
	int right = 1;
	while (y + right < 8 && isSameKindAt(x, y + right, type))
	    right++;
	return left + right - 1 >= 3;
    }

    /**
     * Marks in hinted the gems whose swap between the two positions makes a move.
     */
    private boolean testSwap(int x1, int y1, int x2, int y2)
    {
	boolean found = false;

	if (swapGems[x1][y1] != null && swapGems[x2][y2] != null && rules.canSwap(x1, y1, x2, y2))
	{
	    int kind1 = swapGems[x1][y1].getKind(), kind2 = swapGems[x2][y2].getKind();
	    if (!TileMerger.canCombine(swapGems[x1][y1], swapGems[x2][y2]))
	    {
		// A trial swap in lineGems that is undone right after, so lineGems ends unchanged. A line at
		// one position means the gem that came from the other position makes it, so that other gem
		// is the one marked.
		swapTiles(x1, y1, x2, y2);
		if (hasLineAt(x1, y1))
		    hinted[x2][y2] = true;
		if (hasLineAt(x2, y2))
		    hinted[x1][y1] = true;
		swapTiles(x1, y1, x2, y2);
	    }
	    else if (kind1 == 4 || kind2 == 4)
	    {
		if (kind1 == 4)
		    hinted[x1][y1] = true;
		if (kind2 == 4)
		    hinted[x2][y2] = true;
	    }
	    else
	    {
		hinted[x1][y1] = true;
		hinted[x2][y2] = true;
	    }
	    if ((hinted[x1][y1] || hinted[x2][y2]))
		found = true;
	}
    
	return found;
    }

    private void clearGrids()
    {
	for (int x = 0; x < 8; x++)
	    for (int y = 0; y < 8; y++)
	    {
		swapGems[x][y] = null;
		lineGems[x][y] = null;
	    }
    }

    /**
     * Copies the board's gems into the grids and clears the result.
     */
    private void snapshotGrids()
    {
	// Only qualifying cells are written to swapGems and lineGems. clearGrids after every scan is what
	// keeps gems from an earlier scan out of them.
	Cell cell;
	for (int x = 0; x < 8; x++)
	    for (int y = 0; y < 8; y++)
	    {
		cell = board.getCell(x, y);
		if (GameBoard.isSelectable(cell))
		    swapGems[x][y] = cell.getProp();
		if (GameBoard.canTrigger(cell))
		    lineGems[x][y] = cell.getProp();
		hinted[x][y] = false;
	    }
    }
    
    private boolean isSameKindAt(int x, int y, int kind)
    {
	Gem actor = lineGems[x][y];
	return actor != null && actor.getType() == kind;
    }

    private boolean isSwappable(int x1, int y1, int x2, int y2)
    {
	return movable[x1][y1] && movable[x2][y2] && rules.canSwap(x1, y1, x2, y2);
    }

    /**
     * @param solve if true, stop at the first move found;
     * otherwise collect every hint gem.
     * @return true if solve is set and a move exists.
     */
    private boolean scan(boolean solve)
    {
	snapshotGrids();

	// The first loop tries neighbours along the first index and the second loop tries them along
	// the second index. In solve mode the scan stops at the first move.
	for (int y = 1; y < 8; y++)
	    for (int x = 0; x < 8; x++)
		if (testSwap(y - 1, x, y, x) && solve)
		{
		    clearGrids();
		    return true;
		}
	for (int y = 0; y < 8; y++)
	    for (int x = 1; x < 8; x++)
		if (testSwap(y, x - 1, y, x) && solve)
		{
		    clearGrids();
		    return true;
		}

	if (!solve)
	{
	    hints.clear();
	    for (int x = 0; x < 8; x++)
		for (int y = 0; y < 8; y++)
		    if (hinted[x][y])
			hints.add(board.getCell(x, y).getProp());
	}
    
	clearGrids();
	return false;
    }

    private void swapTiles(int x1, int y1, int x2, int y2)
    {
	Gem[] row1 = lineGems[x1];
	Gem temp = row1[y1];
	row1[y1] = lineGems[x2][y2];
	lineGems[x2][y2] = temp;
    }

    public void clearHint()
    {
	hint = null;
    }

    /**
     * Cheap test: true when some type has at least three gems and a
     * swappable pair borders a run of three occupied cells.
     */
    public boolean hasMatchPotential()
    {
	for (int i = 0; i < 7; i++)
	    kindCount[i] = 0;
	Gem gem;
	for (int x = 0; x < 8; x++)
	    for (int y = 0; y < 8; y++)
	    {
		gem = board.getCell(x, y).getProp();
		if (gem == null || gem.isSpecial() || gem.getKind() == 4)
		    continue;
		kindCount[gem.getType()]++;
	    }

	boolean lookForMatches = false;
	for (int kind : kindCount)
	    if (kind >= 3)
	    {
		lookForMatches = true;
		break;
	    }
	
	if (!lookForMatches)
	    return false;

	Cell cell;
	for (int x = 0; x < 8; x++)
	    for (int y = 0; y < 8; y++)
	    {
		cell = board.getCell(x, y);
		gem = cell.getProp();
		occupied[x][y] = gem != null && !gem.isSpecial();
    		movable[x][y] = occupied[x][y] && cell.isSelectable();
	    }

	for (int y = 0; y < 6; y++)
	{
	    for (int x = 0; x < 8; x++)
		if (occupied[x][y] && occupied[x][y + 1] && occupied[x][y + 2])
		{
		    if (y > 0 && isSwappable(x, y - 1, x, y))
			return true;
		    // y < 5 keeps y + 3 within 0..7.
		    if (y < 5 && isSwappable(x, y + 3, x, y + 2))
			return true;
		    if (x > 0 && (isSwappable(x - 1, y, x, y) || isSwappable(x - 1, y + 1, x, y + 1) || isSwappable(x - 1, y + 2, x, y + 2)))
			return true;
		    if (x < 7 && (isSwappable(x + 1, y, x, y) || isSwappable(x + 1, y + 1, x, y + 1) || isSwappable(x + 1, y + 2, x, y + 2)))
			return true;
		}
	}

	for (int x = 0; x < 6; x++)
	{
	    for (int y = 0; y < 8; y++)
		if (occupied[x][y] && occupied[x + 1][y] && occupied[x + 2][y])
		{
		    if (x > 0 && isSwappable(x - 1, y, x, y))
			return true;
		    if (x < 5 && isSwappable(x + 3, y, x + 2, y))
			return true;
		    if (y > 0 && (isSwappable(x, y - 1, x, y) || isSwappable(x + 1, y - 1, x + 1, y) || isSwappable(x + 2, y - 1, x + 2, y)))
			return true;
		    if (y < 7 && (isSwappable(x, y + 1, x, y) || isSwappable(x + 1, y + 1, x + 1, y) || isSwappable(x + 2, y + 1, x + 2, y)))
			return true;
		}
	}

	return false;
    }
    
    public boolean hasMove()
    {
	return scan(true);
    }

    public Gem pickHint()
    {
	scan(false);
	int size = hints.size;
	Gem actor;
	if (size == 0)
	    actor = null;
	else if (size == 1)
	    actor = hints.get(0);
	else
	{
	    // Drops the previous hint so that, with two or more candidates, a different gem is chosen.
	    // A single candidate is repeated.
	    hints.removeValue(hint, true);
	    actor = hints.random();
	}
	hint = actor;
	hints.clear();
	return hint;
    }
}
