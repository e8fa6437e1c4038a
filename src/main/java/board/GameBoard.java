/*
 * Assembles a 480-by-480 board from display layers and rule helpers and runs them in a fixed
 * per-frame order. Most public methods forward to a single helper, so callers reach swapping,
 * selection, hints, shuffling and save-state export through this group. Each frame it first
 * processes queued swaps and lets child actors animate, then updates columns unless gems are
 * dimmed. It then finds matches and cascades, and in arcade mode updates the effect for the
 * level's goal. The group itself takes no touch input; selection arrives through trySelect.
 */
package board;

import app.data.GameLevel;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import game.board.BoardColumns;
import game.board.BoardShuffler;
import game.board.CascadeMarker;
import game.board.HintScanner;
import game.board.MatchFinder;
import game.board.MoveSolver;
import game.board.SwapQueue;
import app.game.GameContext;
import effects.FlipEffects;
import effects.ObjectEffects;
import effects.ScoreEffects;

public class GameBoard extends Group {
	
	/**
	 * Actors are drawn in the order they are added, later ones over earlier ones. The helpers are
	 * built afterwards because SwapQueue and MoveSolver take moveRules and BoardShuffler takes the
	 * solver.
	 */
	public GameBoard() {
		setSize (480, 480);
		setTouchable(Touchable.disabled);

		addActor(grid);

		borderView = new BorderActor(grid);
		addActor(borderView);

		background = new Background();
		addActor(background);

		hud = new Hud(grid);
		addActor(hud);

		gemLayer = new GemLayer(this);
		addActor(gemLayer);

		markers = new Markers(grid);
		addActor(markers);

		moveRules = new MoveRules();
		addActor(moveRules);

		input = new Input(this);
		addActor(input);

		hints = new Hints();
		addActor(hints);

		swapQueue = new SwapQueue(grid, moveRules);
		matchFinder = new MatchFinder(grid);
		columns = new BoardColumns(this);
		cascadeMarker = new CascadeMarker(grid);
		solver = new MoveSolver(grid, moveRules);
		shuffler = new BoardShuffler(this, solver);
		hintScanner = new HintScanner(this);
		flipEffects = new FlipEffects(grid);
		objectEffects = new ObjectEffects(this);
		scoreEffects = new ScoreEffects();
	}

	/**
	 * These checks pass only when both the cell state and the gem rule agree; for example, a
	 * movable cell holding a non-free gem is not free.
	 */
	public static boolean isFree(Cell c) {
		return c.isMovable() && Gem.isFree(c.getProp());
	}

	public static boolean canTrigger(Cell c) {
		return c.canInteract() && Gem.canTrigger(c.getProp());
	}

	public static boolean isSelectable(Cell c) {
		return c.isSelectable() && Gem.isMatchable(c.getProp());
	}

	public static boolean canSwap(Cell c) {
		return c.canMove() && Gem.canSwap(c.getProp());
	}

	public boolean trySwap(int colA, int rowA, int colB, int rowB, boolean fromItem) {
		return swapQueue.enqueue(colA, rowA, colB, rowB, fromItem);
	}

	public void applyEffect(Cell p) {
		hintScanner.markDirty(p);
	}

	public void undim(int token) {
		gemLayer.undim(token);
	}

	public void cancelSelection() {
		input.cancel();
	}

	public Cell cellAt(int col, int row) {
		return grid.getCell(col, row);
	}

	@Override
	public void act(float delta) {
		// Queued swaps are processed before child actors act in the same frame.
		swapQueue.processNext();
		super.act(delta);
		// While gems are dimmed, column updates pause, but pending drops and match collection
		// still run.
		if (!gemLayer.isDimmed()) {
			columns.updateColumns(delta);
		}
		gemLayer.dropPending();
		matchFinder.collectMatches();
		cascadeMarker.markCascades();
		// Goal effects and hint flushing run only in arcade mode; the goal type comes from the
		// global level config.
		if (GameContext.saveState.isArcade()) {
			switch (GameLevel.levelConfig.goalType) {
			case Flip:
				flipEffects.update(delta);
				break;
			case Object:
				objectEffects.update(delta);
				break;
			case Score:
				scoreEffects.update(delta);
				break;
			default:
				break;
			}
			hintScanner.flushIfIdle();
		}
	}

	public Gem spawnGem(int col, int row) {
		return gemLayer.spawnGem(col, row);
	}

	public void clearSwaps() {
		swapQueue.clear();
	}

	public void onBoardChanged() {
	}

	public void bounceColumns(float x, float y) {
		columns.bounceColumns(x, y);
	}

	public void playEffect(Cell cell) {
		flipEffects.play(cell);
	}

	public void finishTurn() {
		hintScanner.request();
	}

	public void placePiece(Gem p) {
		gemLayer.addEffect(p);
	}

	public boolean isValidCell(int col, int row) {
		return grid.isShownAt(col, row);
	}

	public boolean hasMove() {
		return solver.hasMove();
	}

	public void showHint() {
		hints.show(solver.pickHint());
	}

	/**
	 * Clears transient state (actions, selection, hints, queued swaps, columns, solver hint, hint
	 * scan) before resetting cells, gems and move rules.
	 */
	public void resetBoard() {
		clearActions();
		input.cancel();
		hints.clear();
		swapQueue.clear();
		columns.clearColumns();
		solver.clearHint();
		hintScanner.clearState();
		grid.resetAll();
		gemLayer.clearBoard();
		moveRules.reset();
	}

	public boolean canSelect(int col, int row) {
		return isValidCell(col, row) && input.canSelectAt(col, row);
	}

	/**
	 * The board is idle only if every gem on the 8-by-8 board is matchable, no match is pending
	 * and nothing is dimmed; empty cells are skipped.
	 */
	public boolean isIdle() {
		for (int col = 0; col < 8; col++) {
			for (int row = 0; row < 8; row++) {
				Cell cell = cellAt(col, row);
				Gem piece = cell.getProp();
				if (piece != null && !piece.isMatchable()) {
					return false;
				}
			}
		}
		return !matchFinder.hasMatch() && !gemLayer.isDimmed();
	}

	public void loadCells(byte[][] cells) {
		grid.applyLayout(cells);
		moveRules.load(cells);
	}

	public int dim() {
		return gemLayer.dim();
	}

	public void setPieces(int[][] pieces) {
		gemLayer.queueSpawns(pieces);
	}

	public void queueKind(int kind) {
		gemLayer.queueKind(kind);
	}

	public void trySelect(int col, int row) {
		if (isValidCell(col, row) && isSelectable(cellAt(col, row))) {
			input.select(col, row);
		}
	}

	public void exportState(int[][] layout) {
		gemLayer.exportState(layout);
	}

	/**
	 * Returns false and leaves the board untouched when the solver finds no match potential.
	 * Otherwise gems animate out, are reshuffled and animate in, and the selection and hints are
	 * cleared.
	 */
	public boolean reshuffle() {
		if (!solver.hasMatchPotential()) {
			return false;
		}
		shuffler.animateOut();
		shuffler.shuffleAll();
		shuffler.animateIn();
		input.cancel();
		hints.clear();
		return true;
	}

	/**
	 * Classic and Time modes restore the saved map when one exists; other modes, or a missing map,
	 * get a fresh shuffle of selectable cells.
	 */
	public void refreshView() {
		int[][] layout = null;
		switch (GameContext.saveState.getMode()) {
		case Classic:
			layout = GameContext.saveState.packRecord.map;
			break;
		case Time:
			layout = GameContext.saveState.timeRecord.map;
			break;
		default:
			break;
		}
		if (layout == null) {
			shuffler.shuffleSelectable();
		} else {
			gemLayer.fillBoard(layout);
		}
		shuffler.animateIn();
		// Border and move-rule layers are shown only in arcade mode, where the goal effect is also
		// enabled.
		if (GameContext.saveState.isArcade()) {
			borderView.setVisible(true);
			moveRules.setVisible(true);
			switch (GameLevel.levelConfig.goalType) {
			case Flip:
				flipEffects.enable();
				break;
			case Object:
				objectEffects.enable();
				break;
			case Score:
				scoreEffects.enable();
				break;
			default:
				break;
			}
		} else {
			borderView.setVisible(false);
			moveRules.setVisible(false);
		}
	}

	private final BorderActor borderView;
	private final Background background;
	private final Hud hud;
	private final GemLayer gemLayer;
	private final Markers markers;
	private final MoveRules moveRules;
	private final Input input;
	private final Hints hints;
	private final SwapQueue swapQueue;
	private final MatchFinder matchFinder;
	private final BoardColumns columns;
	private final CascadeMarker cascadeMarker;
	private final MoveSolver solver;
	private final BoardShuffler shuffler;
	private final HintScanner hintScanner;
	private final FlipEffects flipEffects;
	private final ObjectEffects objectEffects;
	private final ScoreEffects scoreEffects;
	/**
	 * Initialised at declaration, so it already exists when the constructor body passes it to the
	 * other actors.
	 */
	private final Board grid = new Board(this);

}
