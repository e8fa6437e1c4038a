/*
 * Draws a border around every region of hidden board cells by checking which neighbouring cells
 * are hidden at each cell edge and each grid corner. The draw method makes three passes over a
 * 9-by-9 lattice of boundaries: vertical edges, then horizontal edges, then corners. Each pass
 * treats positions outside the 8-by-8 board as not hidden. Sprites come from a nested holder that
 * loads atlas regions on first use and drops them when assets are released.
 */
package board;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import app.assets.Releasable;
import app.assets.Assets;

public class BorderActor extends Actor {

	public BorderActor(Board g) {
		grid = g;
	}

	/**
	 * A cell counts as filled when the board reports it as not shown.
	 */
	private boolean isFilled(int col, int row) {
		return !grid.getCell(col, row).isShown();
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Reloads the regions if a release has cleared them since the last frame.
		BorderTextures.loadRegions();
		for (int col = 0; col <= 8; col++) {
			for (int row = 0; row < 8; row++) {
				boolean leftFilled = col > 0 && isFilled(col - 1, row);
				boolean rightFilled = col < 8 && isFilled(col, row);
				// A vertical edge gets a sprite only when exactly one side is filled. At columns 0
				// and 8 one neighbour is off the board, so a border is drawn there only if the
				// in-board neighbour is filled.
				if (leftFilled ^ rightFilled) {
					TextureRegion sprite;
					float x;
					if (leftFilled) {
						sprite = BorderTextures.right;
						x = Board.colToX(col) - 15;
					} else {
						sprite = BorderTextures.left;
						x = Board.colToX(col) - 5;
					}
					batch.draw(sprite, x, Board.rowToY(row) + 15);
				}
			}
		}
		for (int row = 0; row <= 8; row++) {
			for (int col = 0; col < 8; col++) {
				// Uses the same exclusive test for horizontal edges; at rows 0 and 8 the off-board
				// row never counts as filled.
				boolean topFilled = row < 8 && isFilled(col, row);
				boolean bottomFilled = row > 0 && isFilled(col, row - 1);
				if (topFilled ^ bottomFilled) {
					TextureRegion sprite;
					float x;
					float y;
					if (topFilled) {
						sprite = BorderTextures.bottom;
						x = Board.colToX(col) + 15;
						y = Board.rowToY(row) - 5;
					} else {
						sprite = BorderTextures.top;
						x = Board.colToX(col) + 15;
						y = Board.rowToY(row) - 15;
					}
					batch.draw(sprite, x, y);
				}
			}
		}
		// Corners sit at every lattice point and depend on how many of the four surrounding cells
		// are filled. A count of zero or four draws nothing, since no case handles four.
		for (int col = 0; col <= 8; col++) {
			for (int row = 0; row <= 8; row++) {
				boolean bottomLeftFilled = col > 0 && row < 8 && isFilled(col - 1, row);
				boolean bottomRightFilled = col < 8 && row < 8 && isFilled(col, row);
				boolean topLeftFilled = col > 0 && row > 0 && isFilled(col - 1, row - 1);
				boolean topRightFilled = col < 8 && row > 0 && isFilled(col, row - 1);
				int count = 0;
				if (bottomLeftFilled) {
					count++;
				}
				if (bottomRightFilled) {
					count++;
				}
				if (topLeftFilled) {
					count++;
				}
				if (topRightFilled) {
					count++;
				}
				TextureRegion sprite;
				float x;
				float y;
				switch (count) {
				case 0:
					break;
				// One filled cell selects the corner sprite for its quadrant; for example, only
				// bottomLeftFilled draws bottomRight at x-15, y-5.
				case 1:
					if (bottomLeftFilled) {
						sprite = BorderTextures.bottomRight;
						x = Board.colToX(col) - 15;
						y = Board.rowToY(row) - 5;
					} else if (bottomRightFilled) {
						sprite = BorderTextures.bottomLeft;
						x = Board.colToX(col) - 5;
						y = Board.rowToY(row) - 5;
					} else if (topLeftFilled) {
						sprite = BorderTextures.topRight;
						x = Board.colToX(col) - 15;
						y = Board.rowToY(row) - 15;
					} else {
						sprite = BorderTextures.topLeft;
						x = Board.colToX(col) - 5;
						y = Board.rowToY(row) - 15;
					}
					batch.draw(sprite, x, y);
					break;
				// Two filled cells that share a side continue a straight edge. Two diagonal ones
				// draw two corner sprites, one immediately and one through the shared draw below.
				case 2:
					if (bottomLeftFilled) {
						if (bottomRightFilled) {
							sprite = BorderTextures.bottom;
							x = Board.colToX(col) - 15;
							y = Board.rowToY(row) - 5;
						} else if (topLeftFilled) {
							sprite = BorderTextures.right;
							x = Board.colToX(col) - 15;
							y = Board.rowToY(row) - 15;
						} else {
							batch.draw(BorderTextures.bottomRight, Board.colToX(col) - 15, Board.rowToY(row) - 5);
							sprite = BorderTextures.topLeft;
							x = Board.colToX(col) - 5;
							y = Board.rowToY(row) - 15;
						}
					} else {
						if (!bottomRightFilled) {
							sprite = BorderTextures.top;
							x = Board.colToX(col) - 15;
							y = Board.rowToY(row) - 15;
						} else if (topLeftFilled) {
							batch.draw(BorderTextures.bottomLeft, Board.colToX(col) - 5, Board.rowToY(row) - 5);
							sprite = BorderTextures.topRight;
							x = Board.colToX(col) - 15;
							y = Board.rowToY(row) - 15;
						} else {
							sprite = BorderTextures.left;
							x = Board.colToX(col) - 5;
							y = Board.rowToY(row) - 15;
						}
					}
					batch.draw(sprite, x, y);
					break;
				// Three filled cells pick an outer-corner sprite by which quadrant is empty,
				// always placed at -15, -15.
				case 3:
					if (bottomLeftFilled) {
						if (bottomRightFilled) {
							sprite = (topLeftFilled) ? BorderTextures.outerBottomRight : BorderTextures.outerBottomLeft;
						} else {
							sprite = BorderTextures.outerTopRight;
						}
					} else {
						sprite = BorderTextures.outerTopLeft;
					}
					x = Board.colToX(col) - 15;
					y = Board.rowToY(row) - 15;
					batch.draw(sprite, x, y);
					break;
				}
			}
		}
	}

	private final Board grid;

	private static class BorderTextures implements Releasable {
		public static TextureRegion top;
		public static TextureRegion bottom;
		public static TextureRegion left;
		public static TextureRegion right;
		public static TextureRegion topLeft;
		public static TextureRegion topRight;
		public static TextureRegion bottomLeft;
		public static TextureRegion bottomRight;
		public static TextureRegion outerTopLeft;
		public static TextureRegion outerTopRight;
		public static TextureRegion outerBottomLeft;
		public static TextureRegion outerBottomRight;

		/**
		 * Only top is checked, so all twelve regions are loaded or cleared together.
		 */
		public static void loadRegions() {
			if (top == null) {
				TextureAtlas atlas = Assets.getGameAtlas();
				top = atlas.findRegion("border_t");
				bottom = atlas.findRegion("border_b");
				left = atlas.findRegion("border_l");
				right = atlas.findRegion("border_r");
				topLeft = atlas.findRegion("border_tl");
				topRight = atlas.findRegion("border_tr");
				bottomLeft = atlas.findRegion("border_bl");
				bottomRight = atlas.findRegion("border_br");
				outerTopLeft = atlas.findRegion("border_out_tl");
				outerTopRight = atlas.findRegion("border_out_tr");
				outerBottomLeft = atlas.findRegion("border_out_bl");
				outerBottomRight = atlas.findRegion("border_out_br");
			}
		}

		@Override
		public void release() {
			if (top != null) {
				top = null;
				bottom = null;
				left = null;
				right = null;
				topLeft = null;
				topRight = null;
				bottomLeft = null;
				bottomRight = null;
				outerTopLeft = null;
				outerTopRight = null;
				outerBottomLeft = null;
				outerBottomRight = null;
			}
		}

		static {
			// An instance is registered with Assets when the class loads, so a release nulls the
			// regions and the next draw reloads them.
			Assets.addListener(new BorderTextures());
		}
	}
}
