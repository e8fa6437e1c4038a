/*
 * Builds an 8x8 grid of 60-pixel Cell actors inside a 480x480 group and offers static conversions
 * between grid indices and pixel positions. applyLayout decodes each layout byte through
 * LevelRules into a frame count and state, or hides the cell when the byte says it is absent.
 * resetAll returns every cell to its defaults. Cells reach the shared GameBoard listener through
 * getListener.
 */
package board;

import com.badlogic.gdx.scenes.scene2d.Group;

import game.board.LevelRules;

public class Board extends Group {
	private final Cell[][] cells;
	private final GameBoard listener;

	public Board(GameBoard listener) {
		cells = new Cell[8][8];
		this.listener = listener;
		setSize(480f, 480f);
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				Cell cell = new Cell(this, i, j);
				cells[i][j] = cell;
				addActor(cell);
			}
		}
	}

	/**
	 * Adjacency means Manhattan distance exactly 1: (3,4) and (3,5) give 1, but the diagonal pair
	 * (3,4),(4,5) gives 2 and is not adjacent.
	 */
	public static boolean isAdjacent(int col1, int row1, int col2, int row2) {
		return Math.abs(col1 - col2) + Math.abs(row1 - row2) == 1;
	}

	public static float colCenterX(int col) {
		return colToX(col) + 30f;
	}

	public static float rowCenterY(int row) {
		return rowToY(row) + 30f;
	}

	/**
	 * Math.floor rather than an int cast maps a negative coordinate such as -10 to column -1,
	 * which lies outside the grid, instead of to column 0.
	 */
	public static int xToCol(float x) {
		return (int) Math.floor((x / 60f));
	}

	public static int yToRow(float y) {
		return (int) Math.floor((y / 60f));
	}

	public static float colToX(int col) {
		return col * 60;
	}

	public static float rowToY(int row) {
		return row * 60;
	}

	public GameBoard getListener() {
		return listener;
	}

	public Cell getCell(int col, int row) {
		return cells[col][row];
	}

	/**
	 * Check if cell is shown
	 */
	public boolean isShownAt(int col, int row) {
		// The bounds test runs first, so indices outside 0..7 return false instead of throwing.
		return (col >= 0 && col < 8 && row >= 0 && row < 8)
				&& cells[col][row].isShown();
	}

	public void resetAll() {
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				cells[i][j].reset();
			}
		}
	}

	/**
	 * Apply new state for board cells
	 */
	public void applyLayout(byte[][] layout) {
		Cell cell;
		byte value;
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				cell = cells[i][j];
				// Setting the frame count also resets the cell's flip animation, so a loaded
				// layout appears at once with no flipping.
				if (LevelRules.isPresent(value = layout[i][j])) {
					cell.setFrameCount(LevelRules.frameCount(value));
					cell.setState(LevelRules.state(value));
				} else {
					cell.setShown(false);
				}
			}
		}
	}
}
