/*
 * Scans the 8x8 board for horizontal and vertical runs of three or more triggerable gems of one
 * type. hasMatch stops at the first such run. collectMatches puts each run into a MatchResolver
 * from MatchResolver.obtain, joins a vertical run to any resolver already named by its gems' link
 * fields, and then calls finish on each resolver. Both methods refill flags from
 * GameBoard.canTrigger when they start, so they see the board as it is at the call.
 */
package game.board;

import com.badlogic.gdx.utils.Array;

import board.Board;
import board.GameBoard;
import board.Gem;

/**
 * Finds lines of three or more highlighted gems of one type.
 */
public class MatchFinder
{

    private final Board board;
    /**
     * Triggerable cells, indexed [row][column], rebuilt at the start of each public method.
     */
    private final boolean[][] flags = new boolean[8][8];
    /**
     * Resolvers built during one collectMatches call. The array is unordered, so removeValue may
     * move the last entry into the gap, and it is empty again when the call returns.
     */
    private final Array<MatchResolver> groups = new Array<MatchResolver>(false, 16);

    public MatchFinder(Board board)
    {
        this.board = board;
    }

    public boolean hasMatch()
    {
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 8; x++)
                flags[y][x] = GameBoard.canTrigger(board.getCell(y, x));

        for (int y = 0; y < 8; y++)
            for (int x = 0; x <= 5; )
            {
                if (!flags[y][x])
                    x++;
                else
                {
                    int type = board.getCell(y, x).getProp().getType();
                    int count = 1;
                    // The loop stops on the first cell that is not triggerable or differs in type
                    // and leaves x there, so that cell starts the next run; no start past column 5
                    // is tried because it cannot reach three cells.
                    while (++x < 8 && flags[y][x] && board.getCell(y, x).getProp().getType() == type)
                        count++;
                    if (count >= 3)
                        return true;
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
                    while (++y < 8 && flags[y][x] && board.getCell(y, x).getProp().getType() == type)
                        count++;
                    if (count >= 3)
                        return true;
                }
            }

        return false;
    }

    /**
     * Groups every line into a resolver, joining crossing lines
     * into one group, then finishes all groups.
     */
    public void collectMatches()
    {
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 8; x++)
                flags[y][x] = GameBoard.canTrigger(board.getCell(y, x));

        for (int y = 0; y < 8; y++)
            for (int x = 0; x <= 5; )
            {
                if (!flags[y][x])
                    x++;
                else
                {
                    int type = board.getCell(y, x).getProp().getType();
                    int count = 1;
                    while (++x < 8 && flags[y][x] && board.getCell(y, x).getProp().getType() == type)
                        count++;
                    if (count >= 3)
                    {
                        // Each horizontal run gets its own resolver, since two runs in one row
                        // cannot share a gem.
                        MatchResolver group = MatchResolver.obtain();
                        groups.add(group);
                        // x now sits one past the run, so x - count walks the run's cells from
                        // first to last.
                        for (; count > 0; count--)
                            group.addTile(board.getCell(y, x - count).getProp());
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
                    while (++y < 8 && flags[y][x] && board.getCell(y, x).getProp().getType() == type)
                        count++;
                    if (count >= 3)
                    {
                        // Each gem's link is taken as the resolver that already holds it. Example:
                        // runs in rows 1 and 3 get resolvers A and B, and a vertical run in column
                        // 4 from row 1 to row 3 meets A first, then B. B is dropped from groups
                        // and merged into A, and the column's gems join A.
                        MatchResolver group = null;
                        for (int i = count; i > 0; i--)
                        {
                            Gem gem = board.getCell(y - i, x).getProp();
                            MatchResolver temp = gem.link;
                            if (temp != null)
                                if (group == null)
                                {
                                    group = temp;
                                } else if (temp != group) // combine
                                {
                                    groups.removeValue(temp, true);
                                    group.merge(gem.link);
                                }
                        }
                        // A vertical run that crosses no earlier run gets a fresh resolver.
                        if (group == null)
                        {
                            group = MatchResolver.obtain();
                            groups.add(group);
                        }
                        for (; count > 0; count--)
                            group.addTile(board.getCell(y - count, x).getProp());
                    }
                }
            }

        // Popping empties groups, so the next call starts without resolvers from this one.
        while (groups.size > 0)
            groups.pop().finish();
    }
}
