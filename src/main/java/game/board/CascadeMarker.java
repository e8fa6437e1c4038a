package game.board;

import board.Board;
import board.GameBoard;
import board.Gem;

/**
 * Marks the gems of lines that contain a locked or highlighted gem,
 * repeating until no gem gets newly marked.
 */
public class CascadeMarker
{
	private final Board board;
	private final boolean[][] flags = new boolean[8][8];
	
	public CascadeMarker(Board board)
	{
		this.board = board;
	}
	
	public void markCascades()
	{
	    for (int y = 0; y < 8; y++)
		for (int x = 0; x < 8; x++)
		{
		    Gem gem = board.getCell(x, y).getProp();
		    // A gem in a swap keeps the mark that its SwapAnimation set and clears.
		    if (gem != null && gem.pair == null)
			gem.setMarked(false);
		}

	    // Flags are read once and stay fixed for every pass of the loop below.
	    for (int y = 0; y < 8; y++)
		for (int x = 0; x < 8; x++)
		    flags[y][x] = GameBoard.canSwap(board.getCell(y, x));
		
		boolean modified;
		
		// Repeats while a pass marked any gem.
		do
		{
		modified = false;
		
	    for (int y = 0; y < 8; y++)
		for (int x = 0; x <= 5; )
		{
		    if (!flags[y][x])
			x++;
		    else
		    {
			int type = board.getCell(y, x).getProp().getType();
			int count = 1;
			// Only the gems after a run's first cell can set chain. A run qualifies when one of
			// them is locked or highlighted.
			boolean chain = false;
			while (++x < 8 && flags[y][x])
			{
			    Gem gem = board.getCell(y, x).getProp();
			    if (gem.getType() != type)
				break;
			    if (gem.isLocked() || gem.isHighlighted())
				chain = true;
			    count++;
			}
			if (count >= 3 && chain)
			{
			    for (; count > 0; count--)
			    {
				Gem gem = board.getCell(y, x - count).getProp();
				// Locked and highlighted (still moving) gems count toward the line and the chain but are
				// never marked themselves, so they go on moving; a gem already marked leaves modified
				// alone, so the passes end.
				if (!gem.isLocked() && !gem.isHighlighted() && !gem.isMarked())
				{
				    gem.setMarked(true);
				    modified = true;
				}
			    }
			} 
		    }
		}
	    
	    for (int x = 0; x < 8; x++)
		for (int y = 0; y <= 5; )
		{
		    if (!flags[y][x])
			y++;
		    else
		    {
			int type = board.getCell(y, x).getProp().getType();
			int count = 1;
			boolean chain = false;
			while (++y < 8 && flags[y][x])
			{
			    Gem gem = board.getCell(y, x).getProp();
			    if (gem.getType() != type)
				break;
			    if (gem.isLocked() || gem.isHighlighted())
				chain = true;
				
			    count++;
			}
			if (count >= 3 && chain)
			{
			    for (; count > 0; count--)
			    {
				Gem gem = board.getCell(y - count, x).getProp();
				if (!gem.isLocked() && !gem.isHighlighted() && !gem.isMarked())
				{
				    gem.setMarked(true);
				    modified = true;
				}
			    }
			}
		    }
		}
		
		} while (modified);
	}
}
