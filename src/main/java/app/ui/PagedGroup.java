/*
 * Lays pages side by side horizontally and lets the user swipe between them. Pages live in their
 * own list and are placed by drawPages and hit from the current page index and a pixel offset;
 * each page's x is shifted only for the duration of a draw or hit test. Dragging changes the
 * offset, with resistance past the ends when not circular. On release the drag listener may step
 * to a neighbour page and move the offset by one page width, so the view stays still. Deceleration
 * then eases the offset back to zero on each act. In circular mode, indices wrap around the list.
 */
package app.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;

public class PagedGroup extends Group
{
	/**
	 * Pages in display order; drawing and hit testing use this list, not the group's children.
	 */
	private final Array<Actor> pages = new Array<Actor>();

	private Rectangle scissorBounds;
	private boolean clip;
	private boolean circular;
	private float halfWidth;
	/**
	 * Share of the drag ignored past the first or last page when not circular: 0 lets the drag
	 * move freely, 0.5 halves the overshoot, and 1 pins the offset at the edge.
	 */
	private float edgeResistance = 0.5f;
	private int pageHeight;
	private int pageSize;
	private int page;

	private float offset; // center page offset, in pixels
	private float halfPage;

	private final Deceleration deceleration = new Deceleration();
	private final PageDragListener dragListener = new PageDragListener();
	private final Vector2 tmpPoint = new Vector2();

	public PagedGroup(int pageSize, int pageHeight) {
		this(pageSize, pageHeight, pageSize, pageHeight);
	}

	public PagedGroup(int pageSize, int pageHeight, int width, int height) {
		setSize(width, height);
		setPageSize(pageSize, pageHeight);

		addListener(dragListener);
	}

	/**
	 * Computes the scissor rectangle to be used during clipped rendering.
	 * @param sceneMat the current scene matrix
	 * @return the scissor rectangle
	 */
	private Rectangle computeScissors(Matrix4 sceneMat) {
		// Rectangle.tmp is shared scratch space, used only until calculateScissors returns; the
		// result is kept in scissorBounds, which is allocated once.
		Rectangle bounds = Rectangle.tmp;
		bounds.set(0, 0, getWidth(), getHeight());

		if (scissorBounds == null) {
			scissorBounds = new Rectangle();
		}

		getStage().calculateScissors(bounds, scissorBounds);
		return scissorBounds;
	}

	/** Draws pages at the appropriate offsets */
	private void drawPages(SpriteBatch batch, float parentAlpha) {
		// pageOffset is the left edge of the current page, and the two indices count the pages
		// needed to cover each side. With width 300, pageSize 100 and offset 30, pageOffset is
		// 130, leftIndex is ceil(1.3) = 2 and rightIndex is ceil(0.7) = 1, so pages page-2 to
		// page+1 are drawn.
		float pageOffset = halfWidth + offset - halfPage;

		int leftIndex = (int) Math.ceil(pageOffset / pageSize);
		int rightIndex = (int) Math.ceil((getWidth() - pageOffset - pageSize) / pageSize);

		for (int i = -leftIndex; i <= rightIndex; i++) {
			Actor actor = getPageActor(page + i);
			if (actor != null) {
				float x = actor.getX();
				// The page's own x is shifted only for this draw and then put back, so it stays a
				// fixed offset within its slot.
				actor.setX(x + pageOffset + i * pageSize);
				actor.draw(batch, parentAlpha);
				actor.setX(x);
			}
		}
	}

	private Actor getPageActor(int index) {
		if (!circular) {
			if (index < 0 || index >= pages.size) return null;
		} else {
			// Java's % keeps the dividend's sign, so index -1 with 3 pages gives -1 and is lifted
			// to 2.
			index = index % pages.size;
			if (index < 0) {
				index += pages.size;
			}
		}

		return pages.get(index);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		deceleration.update(delta);
	}

	/**
	 * Marked deprecated to steer callers to addPage: an actor added only here becomes a child but
	 * is not in pages, so drawPages and hit never reach it.
	 */
	@Override @Deprecated
	public void addActor(Actor actor) {
		super.addActor(actor);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		Matrix4 sceneMat = computeTransform();
		applyTransform(batch, sceneMat);
		// The group's own alpha is folded in here because drawPages passes parentAlpha straight to
		// the pages.
		parentAlpha *= getColor().a;

		if (!clip) {
			drawPages(batch, parentAlpha);
		} else if (ScissorStack.pushScissors(computeScissors(batch.getTransformMatrix()))) {
			drawPages(batch, parentAlpha);
			// Flushing before the pop renders the batched pages while the scissor is still active.
			batch.flush();
			ScissorStack.popScissors();
		}

		resetTransform(batch);
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		if (touchable && getTouchable() == Touchable.disabled)
			return null;

		// Here the offset is measured from page 0, so page i is tested at pageOffset + i *
		// pageSize; in circular mode at its wrap nearest the current page, where drawPages shows it.
		// Each page's x is restored before returning.
		float pageOffset = halfWidth + offset - halfPage - pageSize * page;

		for (int i = 0, n = pages.size; i < n; i++) {
			Actor actor = pages.get(i);
			int slot = i;
			if (circular) {
				// With 5 pages and page 0, page 4 gets slot ((4 % 5) + 5 + 2) % 5 - 2 = -1, left
				// of page 0, while page 2 stays at slot 2.
				slot = page + ((i - page) % n + n + n / 2) % n - n / 2;
			}

			float x1 = actor.getX();
			actor.setX(x1 + pageOffset + slot * pageSize);
			// The point is mapped into the page using the shifted x, so it matches where the page
			// was drawn.
			actor.parentToLocalCoordinates(tmpPoint.set(x, y));

			Vector2 localPoint = tmpPoint;
			Actor hitActor = actor.hit(localPoint.x, localPoint.y, touchable);

			actor.setX(x1);

			if (hitActor != null) {
				return hitActor;
			}
		}

		// When no page is hit, the group itself answers for points inside its bounds, so drags on
		// empty space still reach the drag listener.
		if (touchable && getTouchable() != Touchable.enabled)
			return null;

		if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()) {
			return null;
		}

		return this;
	}

	public void addPage(Actor actor) {
		// The identity check keeps an actor from being listed twice.
		if (!pages.contains(actor, true)) {
			pages.add(actor);
		}

		addActor(actor);
	}

	public int getPageIndex() {
		return page;
	}

	public int getPageCount() {
		return pages.size;
	}

	public void setClip(boolean clip) {
		this.clip = clip;
	}

	// setWidth, setSize and setBounds all end here.
	@Override
	protected void sizeChanged() {
		halfWidth = 0.5f * getWidth();
	}

	public void setPage(int page) {
		// Zeroing the offset shows the page centred at once, without easing.
		this.page = page;
		this.offset = 0;
	}

	public void setCircular(boolean circular) {
		this.circular = circular;
	}

	public void setPageSize(int pageWidth, int pageHeight) {
		this.pageSize = pageWidth;
		this.pageHeight = pageHeight;
		this.halfPage = 0.5f * pageSize;
	}

	/** Decelerates page offset back onto page */
	public class Deceleration
	{
		private float duration = 0.4f;

		private float elapsed;

		private float startOffset;

		private boolean stopped;

		private Deceleration() { }

		public void start() {
			this.stopped = false;
			// The offset at release becomes the value that update scales down to zero.
			this.startOffset = offset;
			this.elapsed = 0;
		}

		public void stop() {
			this.stopped = true;
		}

		public void update(float delta) {
			if (!stopped && offset != 0) {
				elapsed += delta;
				if (elapsed >= duration) {
					offset = 0;
				} else {
					float progress = (elapsed / duration);
					// sineOut eases fast then slow: a startOffset of 40 at progress 0.5 gives 40 *
					// (1 - 0.707), about 11.7.
					offset = startOffset * (1 - Interpolation.sineOut.apply(progress));
				}
			}
		}
	}

	/** Slides pages as they are dragged across the group */
	private class PageDragListener extends DragListener
	{
		private int pointer;
		private long lastTime;
		private int button;
		private int sampleIndex;

		private float lastX;
		private float startOffset;
		private float startX;

		/**
		 * Ring buffers of the last 8 x movements and their millisecond gaps, used to measure
		 * release velocity; unused slots stay 0 and add nothing.
		 */
		private final float[] samples = new float[8];
		private final long[] sampleTimes = new long[8];

		private void moveToNextPage() {
			if (!circular) {
				// Outside circular mode, stepping past the last page is refused, and Deceleration
				// eases the offset back.
				if (page >= pages.size - 1) return;
				page++;
			} else {
				page++;
				if (page == pages.size) {
					page = 0;
				}
			}

			// Adding a page width keeps the view still: an offset of -60 with pageSize 100 becomes
			// page + 1 at offset 40.
			offset += pageSize;
		}

		private void moveToPrevPage() {
			if (!circular) {
				if (page <= 0) return;
				page--;
			} else {
				page--;
				if (page == -1) {
					page = pages.size - 1;
				}
			}

			offset -= pageSize;
		}

		private float computeVelocity() {
			float distance = 0;
			long time = 0;

			for (int i = 0; i < samples.length; i++) {
				distance += samples[i];
				time += sampleTimes[i];
			}

			// Total distance over total time: 120 pixels over 100 ms gives 1200 px/s; zero time
			// means nothing was sampled and gives 0.
			return time == 0 ? 0 : distance / (time / 1000.0f); // in px/s
		}

		@Override
		public void drag(InputEvent event, float x, float y, int pointer) {
			// Stage coordinates are used so that x, startX and lastX share one space.
			x = event.getStageX();
			float nextOffset = startOffset + (x - startX);

			if (!circular && edgeResistance != 0) {
				// A positive offset moves toward earlier pages: above baseOffset the start edge is
				// overshot, and below -edgeOffset the end edge is overshot.
				float baseOffset = page * pageSize;
				float edgeOffset = (pages.size - 1 - page) * pageSize;

				// A drag that begins already past the start edge is damped until it returns to the
				// edge, then moves 1:1. With resistance 0.5 on page 0 and startOffset 40,
				// edgeBound is -80, so dragging back 80 pixels reaches offset 0.
				if (startOffset > baseOffset && edgeResistance < 1) {
					float edgeBound = (baseOffset - startOffset) / (1 - edgeResistance);
					if (x - startX > edgeBound) {
						nextOffset = startOffset + (x - startX) * (1 - edgeResistance);
					} else {
						nextOffset = baseOffset + (x - startX - edgeBound);
					}
				} else if (startOffset < -edgeOffset && edgeResistance < 1) {
					float edgeBound = (-edgeOffset - startOffset) / (1 - edgeResistance);
					if (x - startX < edgeBound) {
						nextOffset = startOffset + (x - startX) * (1 - edgeResistance);
					} else {
						nextOffset = -edgeOffset + (x - startX - edgeBound);
					}
				} else {
					// For a drag that began in range, only the part beyond an edge is damped: on
					// page 0, a 60 pixel drag right with resistance 0.5 gives offset 30.
					if (nextOffset > baseOffset) {
						nextOffset = baseOffset + (nextOffset - baseOffset) * (1 - edgeResistance);
					} else if (nextOffset < -edgeOffset) {
						nextOffset = -edgeOffset + (nextOffset + edgeOffset) * (1 - edgeResistance);
					}
				}
			}

			offset = nextOffset;

			samples[sampleIndex] = x - lastX;
			lastX = x;

			long currentTime = System.currentTimeMillis();
			long deltaTime = currentTime - lastTime;
			sampleTimes[sampleIndex] = deltaTime;
			lastTime = currentTime;

			sampleIndex = (sampleIndex + 1) % samples.length;
		}

		@Override
		public void dragStart(InputEvent event, float x, float y, int pointer) {
			startX = event.getStageX();
			startOffset = offset;

			for (int i = 0; i < samples.length; i++) {
				samples[i] = 0;
				sampleTimes[i] = 0;
			}

			sampleIndex = 0;
			lastX = event.getStageX();
			lastTime = System.currentTimeMillis();
		}

		@Override
		public void dragStop(InputEvent event, float x, float y, int pointer) {
			if (offset > 0) {
				// Steps back when dragged more than half a page, or on a flick of over 30 pixels
				// right at more than 480 px/s; otherwise Deceleration eases back onto the same
				// page.
				if (offset > pageSize * 0.5f ||
						(event.getStageX() - startX > 30 &&
						 computeVelocity() > 480)) {
					moveToPrevPage();
				}
			} else if (offset < 0) {
				if (offset < -pageSize * 0.5f ||
						(event.getStageX() - startX < -30 &&
						 computeVelocity() < -480)) {
					moveToNextPage();
				}
			}
		}

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			if (!super.touchDown(event, x, y, pointer, button))
				return false;

			deceleration.stop();

			this.button = button;
			this.pointer = pointer;

			return true;
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			// super.touchUp ends the drag first, so any page step is applied before start()
			// captures the offset.
			super.touchUp(event, x, y, pointer, button);

			if (this.button != button || this.pointer != pointer)
				return;

			deceleration.start();

			this.button = -1;
			this.pointer = -1;
		}
	}
}
