/*
 * Rearranges gems on the 8x8 board until no ready line of three remains and the MoveSolver finds a
 * move, and fades gems out and back in around that. shuffleSelectable and shuffleAll each mark
 * cells in selected and add one gem per marked cell to tilesToShuffle, then shuffle deals the list
 * back into those cells in row-major order, retrying until isStableLayout holds. animateOut sets
 * animating, so the next animateIn waits for the fade-out and keeps the gems locked until they
 * reappear.
 */
package game.board;

import static com.badlogic.gdx.math.Interpolation.sineOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.action;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.assets.SoundPlayer;
import app.fx.OnceAction;
import util.Log;
import board.Cell;
import board.GameBoard;
import board.Gem;

/**
 * Shuffles gems until no line is formed and a move exists,
 * and animates the gems out and in.
 */
public class BoardShuffler
{
    private final GameBoard board;
    private final MoveSolver solver;
    /**
     * Gems waiting to be dealt back; it must hold exactly as many entries as selected has true
     * cells, and shuffle empties it.
     */
    private final List<Gem> tilesToShuffle = new ArrayList<Gem>(64);
    private final boolean[][] matched = new boolean[8][8];

    private boolean animating;

    public BoardShuffler(GameBoard board, MoveSolver solver)
    {
	this.board = board;
	this.solver = solver;
    }

    /**
     * Unlocks the actor it runs on, which it casts to Gem, so it may only be added to gems;
     * animateIn runs it right after the delay.
     */
    public static class FlagResetAction extends OnceAction
    {
	private FlagResetAction()
	{
	}

	@Override
	public void run()
	{
	    ((Gem) actor).setLocked(false);
	}
    }

    /**
     * Cells, indexed [row][column], that receive a shuffled gem; the public shuffle methods fill
     * it before shuffle reads it.
     */
    private final boolean[][] selected = new boolean[8][8];

    /**
     * True when no line of three exists and the solver finds a move.
     */
    private boolean isStableLayout()
    {
	for (int y = 0; y < 8; y++)
	    for (int x = 0; x < 8; x++)
		matched[y][x] = GameBoard.canTrigger(board.cellAt(y, x));

	// Runs are counted only among triggerable cells, and the inner loop leaves x on the cell that
	// broke the run, so that cell starts the next run. Example: types A A B A A A in columns 2 to
	// 7 fail the layout at the third A in column 7.
	for (int y = 0; y < 8; y++)
	    for (int x = 0; x <= 5; )
	    {
		if (!matched[y][x])
		    x++;
		else
		{
		    int type = board.cellAt(y, x).getProp().getType();
		    int count = 1;
		    while (++x < 8 && matched[y][x] && board.cellAt(y, x).getProp().getType() == type)
			if (++count == 3)
			    return false;
		}
	    }

	for (int x = 0; x < 8; x++)
	    for (int y = 0; y <= 5; )
	    {
		if (!matched[y][x])
		    y++;
		else
		{
		    int type = board.cellAt(y, x).getProp().getType();
		    int count = 1;
		    while (++y < 8 && matched[y][x] && board.cellAt(y, x).getProp().getType() == type)
			if (++count == 3)
			    return false;
		}
	    }

	// Only a layout without a ready line reaches the solver's move search.
	return solver.hasMove();
    }

    private void shuffle(boolean require)
    {
	int counter = 0;

	// With require set, an already stable board keeps its gems; shuffleAll passes false, so it
	// always deals at least once.
	if (!require || !isStableLayout())
	{
    	    do
    	    {
    		++counter;
    		// Every attempt reshuffles the whole list and rewrites every selected cell, so earlier
    		// attempts leave nothing behind.
    		Collections.shuffle(tilesToShuffle, MathUtils.random);
    		int index = 0;
    		for (int y = 0; y < 8; y++)
    		    for (int x = 0; x < 8; x++)
    			if (selected[y][x])
    			    board.cellAt(y, x).setProp(tilesToShuffle.get(index++));
    	    } while (!isStableLayout());

    	    Log.log(this, "Shuffle " + counter + " times");

    	    tilesToShuffle.clear();
	}

	Log.log(this, "Shuffle " + counter + " times");

	// Clearing here as well leaves the list empty even when no dealing took place.
	tilesToShuffle.clear();
    }

    /**
     * Shuffles the gems of shown, idle cells unless the board is already stable.
     */
    public void shuffleSelectable()
    {
	for (int i = 0; i < 8; i++)
	    for (int j = 8; --j >= 0; )
	    {
		Cell cell = board.cellAt(i, j);
		if (!cell.isShown() || !cell.isIdle())
		    selected[i][j] = false;
		else
		    selected[i][j] = true;
	    }

	for (int i = 0; i < 8; i++)
	    for (int j = 0; j < 8; j++)
		if (selected[i][j])
		    tilesToShuffle.add(board.spawnGem(i, j));

	shuffle(true);

	SoundPlayer.playSound(SoundPlayer.SND_SHUFFLE);
    }

    public void shuffleAll()
    {
	Gem gem;

	for (int i = 0; i < 8; i++)
	    for (int j = 0; j < 8; j++)
	    {
		gem = board.cellAt(i, j).getProp();
		// Empty cells and special gems stay where they are; only plain gems are dealt again.
		if (gem == null || gem.isSpecial())
		    selected[i][j] = false;
		else
		{
		    selected[i][j] = true;
		    tilesToShuffle.add(gem);
		}
	    }

	shuffle(false);

	SoundPlayer.playSound(SoundPlayer.SND_SHUFFLE);
    }

    public void animateIn()
    {
	// The 0.22-second wait lets the 0.2-second fade of animateOut finish before the gems reappear;
	// without a prior animateOut the gems start growing at once.
	float delay = animating ? 0.22f : 0;

	for (int i = 0; i < 8; i++)
	    for (int j = 0; j < 8; j++)
	    {
		Cell cell = board.cellAt(i, j);
		Gem gem = cell.getProp();

		if (gem == null)
		    continue;

		// Locked gems stay locked through the delay until FlagResetAction frees them; otherwise
		// alpha is zeroed now, so the gem is hidden until it grows back.
		if (animating)
		    gem.setLocked(true); // flag as new
		else
		    gem.getColor().a = 0;

		// After the delay the gem snaps, shrunk and transparent, to its cell's position and is
		// unlocked, then grows and fades in over 0.3 seconds.
		gem.addAction(sequence(
			delay(delay), parallel(
			scaleTo(0, 0),
			alpha(0),
			moveTo(cell.getX(), cell.getY()),
			action(FlagResetAction.class)), parallel(
			scaleTo(1, 1, 0.3f, sineOut),
			alpha(1, 0.3f, sineOut)
			)));
	    }

	// With the flag cleared, another animateIn without animateOut runs with no delay.
	animating = false;
    }

    public void animateOut()
    {
	animating = true;

	for (int i = 0; i < 8; i++)
	    for (int j = 0; j < 8; j++)
	    {
		Actor actor = board.cellAt(i, j).getProp();
		if (actor == null)
		    continue;
		// Scale and alpha are reset first, so each gem fades from full size even if an earlier
		// animation left it partly faded.
		actor.setScale(1, 1);
		actor.getColor().a = 1;

		actor.addAction(parallel(
			scaleTo(0, 0, 0.2f, sineOut),
			alpha(0, 0.2f, sineOut)
			));
	    }
    }
}
