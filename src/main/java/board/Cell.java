/*
 * A 60x60 board square that draws a checkerboard or numbered tile, plays a flip animation as its
 * frame count drops, and draws chain, ice or box overlays through drawOverlay. Other cells and the
 * board queue drops and neighbour breaks with delays. Each act call turns the pending flag into a
 * delayed DropAction or BreakAction, or into an immediate call, and then clears the flags. A drop
 * either breaks the overlay or lowers the frame count. A break affects only ice and box states.
 * Textures come from caches in TileTextures that are filled on first use, and the cell keeps a
 * two-way link with its Gem.
 */
package board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.FloatAction;
import com.badlogic.gdx.utils.Array;

import java.util.Arrays;

import app.assets.Assets;
import app.assets.Releasable;
import app.assets.SoundPlayer;
import graphics.BatchClipper;
import app.device.Vibrator;
import app.fx.OnceAction;
import effects.DebrisEffect;

public class Cell extends Actor {
	/**
	 * Lazily loaded cell textures
	 */
	public static class TileTextures implements Releasable {
		private static TextureRegion evenRegion;
		private static TextureRegion oddRegion;
		/**
		 * cellRegions is indexed by type - 1, so getCellRegion accepts types 1..3. flipAnimations
		 * is indexed by type directly, so it covers 0..2.
		 */
		private static TextureRegion[] cellRegions = new TextureRegion[3];
		private static Animation[] flipAnimations = new Animation[3];
		private static TextureRegion iceRegion;
		private static TextureRegion boxRegion;
		private static TextureRegion box2Region;
		private static TextureRegion box3Region;
		private static Array<AtlasRegion> chainFragments;
		private static Array<AtlasRegion> iceFragments;
		private static Array<AtlasRegion> boxFragments;
		private static TextureRegion chainRegion;

		private TileTextures() {
		}

		static {
			// Registers an instance with Assets so that release can null every cache, which makes
			// the next getter reload its region from the atlas.
			Assets.addListener(new TileTextures());
		}

		public static TextureRegion getBoxRegion() {
			if (boxRegion == null) {
				boxRegion = Assets.getGameAtlas().findRegion("prop_box");
			}
			return boxRegion;
		}

		public static TextureRegion getBox2Region() {
			if (box2Region == null) {
				box2Region = Assets.getGameAtlas().findRegion("prop_box2");
			}
			return box2Region;
		}

		public static TextureRegion getBox3Region() {
			if (box3Region == null) {
				box3Region = Assets.getGameAtlas().findRegion("prop_box3");
			}
			return box3Region;
		}

		public static Array<AtlasRegion> getBoxFragments() {
			if (boxFragments == null) {
				boxFragments = Assets.getLevelAtlas()
						.findRegions("prop_box_fragment");
			}
			return boxFragments;
		}

		public static TextureRegion getCellRegion(int type) {
			TextureRegion region = cellRegions[type - 1];
			if (region == null) {
				region = Assets.getGameAtlas().findRegion("cell", type);
				cellRegions[type - 1] = region;
			}
			return region;
		}

		public static TextureRegion getChainRegion() {
			if (chainRegion == null) {
				chainRegion = Assets.getGameAtlas().findRegion("prop_chain");
			}
			return chainRegion;
		}

		public static Array<AtlasRegion> getChainFragments() {
			if (chainFragments == null) {
				chainFragments = Assets.getLevelAtlas().findRegions(
						"prop_chain_fragment");
			}
			return chainFragments;
		}

		public static Animation getFlipAnimation(int type) {
			Animation flipAnimation = flipAnimations[type];
			if (flipAnimation == null) {
				// Each flip frame lasts 0.06s. The regions are named "flip_" plus the index, from
				// 0 to 2.
				flipAnimation = new Animation(0.06f, Assets.getGameAtlas()
						.findRegions("flip_" + type));
				flipAnimations[type] = flipAnimation;
			}
			return flipAnimation;
		}

		public static float frameDuration(int type) {
			// Index 0 gets 0.24s and any positive index gets 0.48s. This value is how long
			// FlipAnimator stays on one step.
			float flipTimeout = FLIP_TIME_EVEN_IN_SECONDS;
			if (type > 0) {
				flipTimeout = FLIP_TIME_ODD_IN_SECONDS;
			}
			return flipTimeout;
		}

		public static TextureRegion getCheckerRegion(int col, int row) {
			if (evenRegion == null) {
				evenRegion = Assets.getGameAtlas().findRegion("even");
				oddRegion = Assets.getGameAtlas().findRegion("odd");
			}
			// The XOR parity alternates the squares: (2,3) gives 1 and the odd region, while (2,4)
			// gives 0 and the even region.
			return ((col ^ row) & 1) == 0 ? evenRegion : oddRegion;
		}

		public static TextureRegion getIceRegion() {
			if (iceRegion == null) {
				iceRegion = Assets.getGameAtlas().findRegion("prop_ice");
			}
			return iceRegion;
		}

		public static Array<AtlasRegion> getIceFragments() {
			if (iceFragments == null) {
				iceFragments = Assets.getLevelAtlas().findRegions(
						"prop_ice_fragment");
			}
			return iceFragments;
		}

		@Override
		public void release() {
			evenRegion = null;
			oddRegion = null;
			Arrays.fill(cellRegions, null);
			Arrays.fill(flipAnimations, null);
			chainRegion = null;
			iceRegion = null;
			boxRegion = null;
			box2Region = null;
			box3Region = null;
			chainFragments = null;
			iceFragments = null;
			boxFragments = null;
		}
	}

	public static class DropAction extends OnceAction {
		private DropAction() {
		}

		@Override
		public void run() {
			((Cell) actor).dropOrPop();
		}
	}

	public static class BreakAction extends OnceAction {
		private BreakAction() {
		}

		@Override
		public void run() {
			((Cell) actor).breakIfMatched();
		}
	}

	/**
	 * Flip animation played while the frame count decreases {@link #setFrameCount(int)}
	 */
	public class FlipAnimator {
		/**
		 * The frame count currently shown by the animation. It lags behind frameCount until the
		 * flips catch up.
		 */
		private int index;
		/** Duration of frame in seconds */
		private float duration;
		/** Time elapsed in the current frame */
		private float elapsed;

		private FlipAnimator() {
		}

		public TextureRegion getFrame() {
			return TileTextures.getFlipAnimation(index).getKeyFrame(elapsed);
		}

		/**
		 * @return true while the animation is running
		 */
		public boolean advance() {
			// When frameCount has fallen below index and nothing is playing, index steps down and
			// takes that step's duration. Example: frameCount drops from 2 to 1, so index becomes
			// 1 with a duration of 0.48s. Once that time has elapsed, index equals frameCount,
			// both timers return to zero and advance returns false.
			if (index > frameCount && duration == 0) {
				duration = TileTextures.frameDuration(--index);
			}
			if (duration != 0) {
				elapsed += Gdx.graphics.getDeltaTime();
				// The loop covers a large delta that spans several steps, such as a count that
				// fell by two.
				while (elapsed > duration) {
					if (index > frameCount) {
						elapsed -= duration;
						duration = TileTextures.frameDuration(--index);
					} else {
						elapsed = duration = 0;
					}
				}
			}
			return duration != 0;
		}

		public void reset() {
			// Syncs index to the new count so that no flip plays for a directly set value.
			index = frameCount;
			duration = elapsed = 0;
		}
	}

	private static final float FLIP_TIME_ODD_IN_SECONDS = 0.24f * 2;
	private static final float FLIP_TIME_EVEN_IN_SECONDS = 0.24f;
	private final Board board;
	private final int col;
	private final int row;
	/**
	 * Delays start at 100, meaning none has been requested. Flag calls keep the smallest delay,
	 * and resetState restores 100.
	 */
	private float breakDelay;
	private boolean breakPending;
	private boolean dropPending;
	private float dropDelay;
	private Gem prop;
	private int state;
	private int frameCount;
	private boolean shown;
	private final FlipAnimator flip;
	private final FloatAction fade;

	public Cell(Board board, int col, int row) {
		breakDelay = dropDelay = 100f;
		shown = true;
		flip = new FlipAnimator();
		this.board = board;
		this.col = col;
		this.row = row;
		setBounds(Board.colToX(col), Board.rowToY(row), 60f, 60f);
		fade = new FloatAction(0, 1);
		fade.setDuration(0.5f);
	}

	private void resetState() {
		dropPending = false;
		breakPending = false;
		dropDelay = breakDelay = 100f;
	}

	/**
	 * Runs at the start of each act, before super.act, so a newly added delayed action starts
	 * ticking in the same frame. A drop takes priority. If a drop and a break were both flagged,
	 * only the drop is scheduled, because resetState clears both flags. A delay of zero or less
	 * runs the step immediately.
	 */
	private void scheduleAction() {
		float timeout;
		if (dropPending) {
			if ((timeout = dropDelay) > 0) {
				addAction(Actions.delay(timeout, Actions.action(DropAction.class)));
			} else {
				dropOrPop();
			}
		} else if (breakPending) {
			if ((timeout = breakDelay) > 0) {
				addAction(Actions.delay(timeout, Actions.action(BreakAction.class)));
			} else {
				breakIfMatched();
			}
		}
		resetState();
	}

	/**
	 * Let current gem leaves cell
	 */
	public void flagDrop(float delay) {
		// A plain cell with no frames left ignores drops. For ice (state 2), the listener's
		// applyEffect fires when the cell is flagged, not when the delay ends.
		if (state == 0 && frameCount <= 0) {
			return;
		}
		dropPending = true;
		// Example: flagDrop(0.3) followed by flagDrop(0.1) in one frame leaves dropDelay at 0.1.
		dropDelay = Math.min(dropDelay, delay);
		if (state == 2) {
			board.getListener().applyEffect(this);
		}
	}

	private void flagBreak(float delay) {
		// Only ice and box states (2 to 5) respond to neighbour breaks.
		if (!isMatched()) {
			return;
		}
		breakPending = true;
		breakDelay = Math.min(breakDelay, delay);
		if (state == 2) {
			board.getListener().applyEffect(this);
		}
	}

	private void spawnFragments() {
		// Chain, ice and a single box (states 1, 2, 3) clear to 0 with ten fragments. Boxes 5 and
		// 4 each lose one layer with four fragments. Each break plays a sound and vibrates for
		// 50ms. State 0 does nothing.
		switch (state) {
		case 1:
			state = 0;
			Array<AtlasRegion> fragments = TileTextures
					.getChainFragments();
			SoundPlayer.playSound(SoundPlayer.SND_CHAIN_BREAK);
			// The counter runs from 9 down to 0, so ten fragments spawn at random offsets of
			// 12..48 inside the cell.
			for (int i = 10; --i >= 0;) {
				DebrisEffect.spawnRandom(fragments.random(),
						getX() + MathUtils.random(12f, 48f),
						getY() + MathUtils.random(12f, 48f));
			}
			Vibrator.vibrate(50);
			break;
		case 2:
			state = 0;
			fragments = TileTextures.getIceFragments();
			SoundPlayer.playSound(SoundPlayer.SND_ICE_BREAK);
			for (int i = 10; --i >= 0;) {
				DebrisEffect.spawnRandom(fragments.random(),
						getX() + MathUtils.random(12f, 48f),
						getY() + MathUtils.random(12f, 48f));
			}
			Vibrator.vibrate(50);
			break;
		case 3:
			state = 0;
			fragments = TileTextures.getBoxFragments();
			SoundPlayer.playSound(SoundPlayer.SND_BOX_BREAK);
			for (int i = 10; --i >= 0;) {
				DebrisEffect.spawnRandom(fragments.random(),
						getX() + MathUtils.random(12f, 48f),
						getY() + MathUtils.random(12f, 48f));
			}
			Vibrator.vibrate(50);
			break;
		case 4:
			state = 3;
			fragments = TileTextures.getBoxFragments();
			SoundPlayer.playSound(SoundPlayer.SND_BOX_BREAK);
			for (int i = 4; --i >= 0;) {
				DebrisEffect.spawnRandom(fragments.random(),
						getX() + MathUtils.random(12f, 48f),
						getY() + MathUtils.random(12f, 48f));
			}
			Vibrator.vibrate(50);
			break;
		case 5:
			state = 4;
			fragments = TileTextures.getBoxFragments();
			SoundPlayer.playSound(SoundPlayer.SND_BOX_BREAK);
			for (int i = 4; --i >= 0;) {
				DebrisEffect.spawnRandom(fragments.random(),
						getX() + MathUtils.random(12f, 48f),
						getY() + MathUtils.random(12f, 48f));
			}
			Vibrator.vibrate(50);
			break;
		}
	}

	private boolean isMatched() {
		return state == 2 || state == 3 || state == 4 || state == 5;
	}

	/**
	 * After {@link #BreakAction} action
	 */
	private void breakIfMatched() {
		if (isMatched()) {
			spawnFragments();
		}
	}

	/**
	 * After {@link #DropAction} action
	 */
	private void dropOrPop() {
		// The overlay absorbs the drop. For example, a chained cell with frames needs two drops:
		// one to break the chain and one to lower the count.
		if (state != 0) {
			spawnFragments();
		} else {
			tickFrame();
		}
	}

	private void drawRegion(SpriteBatch batch, TextureRegion region) {
		batch.draw(region, getX(), getY());
	}

	private void tickFrame() {
		// The flip sound plays on each decrement. Reaching zero also triggers the listener's
		// playEffect.
		if (frameCount > 0) {
			--frameCount;
			if (frameCount == 0) {
				board.getListener().playEffect(this);
			}
			SoundPlayer.playSound(SoundPlayer.SND_FLIP);
		}
	}

	public void setShown(boolean shown) {
		this.shown = shown;
		setVisible(shown);
	}

	public void setFrameCount(int frameCount) {
		// Resets the animation, so only decrements from tickFrame produce visible flips.
		this.frameCount = frameCount;
		flip.reset();
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getCol() {
		return col;
	}

	public int getRow() {
		return row;
	}

	@Override
	public void act(float delta) {
		scheduleAction();
		super.act(delta);
	}

	/**
	 * Flag all neighbors with value
	 */
	public void flagNeighbors(float value) {
		if (col > 0) {
			board.getCell(col - 1, row).flagBreak(value);
		}
		if (col + 1 < 8) {
			board.getCell(col + 1, row).flagBreak(value);
		}
		if (row > 0) {
			board.getCell(col, row - 1).flagBreak(value);
		}
		if (row + 1 < 8) {
			board.getCell(col, row + 1).flagBreak(value);
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// While flipping, the checker square is drawn underneath the flip frame. Otherwise the
		// cell draws the numbered tile for counts 1..3, or the checker at 0.
		if (flip.advance()) {
			drawRegion(batch, TileTextures.getCheckerRegion(col, row));
			drawRegion(batch, flip.getFrame());
		} else {
			drawRegion(
					batch,
					frameCount > 0 ? TileTextures.getCellRegion(frameCount)
							: TileTextures.getCheckerRegion(col, row));
		}
	}

	public GameBoard getListener() {
		return board.getListener();
	}

	public void drawOverlay(SpriteBatch batch, float parentAlpha) {
		TextureRegion region = null;
		switch (state) {
		default:
			break;
		case 1:
			region = TileTextures.getChainRegion();
			break;
		case 2: {
			// The fade alpha applies only while the fade action is still attached to this actor,
			// which ends once scene2d finishes the action.
			if (fade.getActor() == this) {
				BatchClipper.begin(batch);
				batch.setColor(1, 1, 1, fade.getValue());
			}
			drawRegion(batch, TileTextures.getIceRegion());
			if (fade.getActor() == this) {
				BatchClipper.end(batch);
			}
			break;
		}
		case 3:
			region = TileTextures.getBoxRegion();
			break;
		case 4:
			region = TileTextures.getBox2Region();
			break;
		case 5:
			region = TileTextures.getBox3Region();
			break;
		}
		if (region != null) {
			drawRegion(batch, region);
		}
	}

	public boolean isShown() {
		return shown;
	}

	/**
	 * @return true if currect cell can move any gem in grid
	 */
	public boolean isMovable() {
		// Returns false for chain and box states (1, 3, 4, 5).
		return state != 1 && state != 3 && state != 4 && state != 5;
	}

	public void startFade() {
		// Only a plain cell turns to ice. restart and setValue(0) make the ice fade in from
		// transparent, and the contains check keeps the action from being added twice.
		if (state == 0) {
			state = 2;
			fade.restart();
			fade.setValue(0);
			if (!getActions().contains(fade, true)) {
				addAction(fade);
			}
		}
	}

	public Gem getProp() {
		return prop;
	}

	public void reset() {
		// clearActions drops any pending DropAction, BreakAction and the fade before the state is
		// cleared.
		clearActions();
		resetState();
		setProp(null);
		setShown(true);
		setFrameCount(0);
		setState(0);
	}

	/**
	 * Allow gem pick or move
	 */
	public boolean canInteract() {
		return true;
	}

	@Override
	public String toString() {
		return "(" + col + "," + row + ")";
	}

	/**
	 * @return true if prop in cell can be selected with tap to select action
	 */
	public boolean isSelectable() {
		return state != 1 && state != 2;
	}

	/**
	 * Allow gem to move
	 */
	public boolean canMove() {
		return true;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public int getState() {
		return state;
	}

	public void setProp(Gem prop) {
		// Keeps the gem link two-way. The old gem is detached, and the new gem's previous cell has
		// its field nulled directly rather than through setProp. The new gem is then linked here.
		// Passing the same gem does nothing.
		final Gem old = this.prop;
		if (old != prop) {
			if (old != null) {
				old.setCell(null);
			}
			if (prop != null && prop.getCell() != null) {
				prop.getCell().prop = null;
			}
			this.prop = prop;
			if (prop != null) {
				prop.setCell(this);
			}
		}
	}

	public boolean isIdle() {
		// Returns false while any box layer (states 3..5) remains.
		return state != 3 && state != 4 && state != 5;
	}
}
