/*
 * Scrolls a taller content group inside a fixed viewport, forwarding child operations to that
 * inner group. The content's y is derived from a scroll value: how far its top sits above the
 * viewport top, kept between 0 and content height minus viewport height. Dragging moves the
 * content directly. On release, the drag listener measures recent speed and Fling eases the scroll
 * onward over 0.4 seconds during act. Drawing clips to the group's bounds when clipping is set and
 * culls children outside the visible slice.
 */
package app.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.SnapshotArray;

public class ScrollGroup extends Group
{
	private Rectangle scissorBounds;

	private final ScrollDragListener dragListener = new ScrollDragListener();
	private final Fling fling = new Fling();
	private final Group content = new Group();

	private boolean clipping = true;

	/**
	 * The visible window in content coordinates, refreshed on every draw so that content can skip
	 * children outside it.
	 */
	private final Rectangle cullBounds = new Rectangle();

	public ScrollGroup() {
		content.setCullingArea(cullBounds);
		// super.addActor is needed because addActor here forwards into content.
		super.addActor(content);

		addListener(dragListener);
	}

	/**
	 * Computes the scissor rectangle to be used during clipped rendering.
	 * @param sceneMat the current scene matrix
	 * @return the scissor rectangle
	 */
	private Rectangle computeScissors(Matrix4 sceneMat) {
		Rectangle bounds = Rectangle.tmp;
		bounds.set(0f, 0f, getWidth(), getHeight());

		if (scissorBounds == null) {
			scissorBounds = new Rectangle();
		}

		getStage().calculateScissors(bounds, scissorBounds);
		return scissorBounds;
	}

	private float clampScroll(float scroll) {
		// Scroll 0 aligns the content top with the viewport top; the maximum aligns the bottoms.
		if (scroll < 0) {
			scroll = 0;
		} else {
			float maxScroll = getMaxScroll();
			if (scroll > maxScroll) {
				scroll = maxScroll;
			}
		}

		return scroll;
	}

	private float getContentTop() {
		// Inverse of setContentY: with viewport 200, content 500 and content y -300, the scroll
		// value is 0.
		return content.getY() + content.getHeight() - getHeight();
	}

	private float getMaxScroll() {
		// Content shorter than the viewport gives 0, so it cannot scroll.
		return Math.max(0, getContentHeight() - getHeight());
	}

	private void setContentY(float y) {
		// Scroll 300 with viewport 200 and content 500 puts the content at y 0, its bottom on the
		// viewport's bottom.
		content.setY(getHeight() + y - content.getHeight());
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		fling.update(delta);
	}

	@Override
	public void addActor(Actor actor) {
		content.addActor(actor);
	}

	@Override
	public void addActorAfter(Actor actorAfter, Actor actor) {
		content.addActorAfter(actorAfter, actor);
	}

	@Override
	public void addActorAt(int index, Actor actor) {
		content.addActorAt(index, actor);
	}

	@Override
	public void addActorBefore(Actor actorBefore, Actor actor) {
		content.addActorBefore(actorBefore, actor);
	}

	@Override
	public void clear() {
		content.clear();
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		Matrix4 sceneMat = computeTransform();
		applyTransform(batch, sceneMat);

		// With content y at -300, the visible slice is content y 300 to 500.
		cullBounds.set(0, -content.getY(), getWidth(), getHeight());

		if (!clipping) {
			setTransform(true);
			drawChildren(batch, parentAlpha);
		} else if (ScissorStack.pushScissors(computeScissors(batch.getTransformMatrix()))) {
			setTransform(true);
			drawChildren(batch, parentAlpha);
			batch.flush();
			ScissorStack.popScissors();
		}

		resetTransform(batch);
	}

	@Override
	public Actor findActor(String name) {
		return content.findActor(name);
	}

	public float getContentHeight() {
		return content.getHeight();
	}

	@Override
	public SnapshotArray<Actor> getChildren() {
		return content.getChildren();
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Points outside the viewport are rejected before children are tested, so scrolled-out
		// content cannot be touched.
		if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()) {
			return null;
		}

		return super.hit(x, y, touchable);
	}

	public boolean isDragging() {
		return dragListener.isDragging();
	}

	public void setContentHeight(float contentHeight) {
		// The scroll value is read before the resize and reapplied after it, so the top stays put
		// when the content grows.
		float contentTop = getContentTop();
		content.setHeight(contentHeight);
		setContentY(contentTop);
	}

	public void setScrollPercent(float percent) {
		// percent 0 is the top and 1 the bottom; any running fling is halted.
		setContentY(getMaxScroll() * percent);
		fling.stop();
	}

	@Override
	public boolean removeActor(Actor actor) {
		return content.removeActor(actor);
	}

	@Override
	public void setHeight(float height) {
		// Keeps the same scroll value across a viewport resize.
		float contentTop = getContentTop();
		super.setHeight(height);
		setContentY(contentTop);
	}

	// Actor.setSize and setBounds set the height directly, so they are routed through setHeight.
	@Override
	public void setSize(float width, float height) {
		setWidth(width);
		setHeight(height);
	}

	@Override
	public void setBounds(float x, float y, float width, float height) {
		setPosition(x, y);
		setSize(width, height);
	}

	@Override
	public boolean swapActor(int first, int second) {
		return content.swapActor(first, second);
	}

	@Override
	public boolean swapActor(Actor first, Actor second) {
		return content.swapActor(first, second);
	}

	public class Fling
	{
		private float startScroll;
		private float velocity;
		private float elapsed;

		private boolean stopped;

		private Fling() { }

		public void start(float velXPerSecond) {
			stopped = false;
			startScroll = getContentTop();
			// The fling travels a fifth of the release speed in pixels: 1000 px/s covers 200
			// pixels.
			velocity = velXPerSecond / 5;
			elapsed = 0;
		}

		public void stop() {
			// Zero velocity makes update return at once, ending the fling.
			velocity = 0;
		}

		public void pause() {
			// Clears stopped so update can run again; touchUp calls this.
			stopped = false;
		}

		public void resume() {
			// Sets stopped, freezing update; touchDown calls this so a touch holds the content
			// still.
			stopped = true;
		}

		public void update(float delta) {
			if (stopped || velocity == 0) return;

			elapsed += delta;
			if (elapsed >= 0.4f) {
				// Every step is clamped, so a fling halts at either end.
				setContentY(clampScroll(startScroll + velocity));
				velocity = 0;
			} else {
				setContentY(clampScroll(startScroll + velocity * Interpolation.sineOut.apply(elapsed / 0.4f)));
			}
		}
	}

	public class ScrollDragListener extends DragListener {
		private float startOffset;
		private float startY;

		private final float[] samples = new float[8];
		private final long[] sampleTimes = new long[8];
		private int sampleIndex;
		private float lastY;
		private long lastTime;

		private int pointer;
		private int button;

		private ScrollDragListener() { }

		@Override
		public void drag(InputEvent event, float x, float y, int pointer) {
			y = event.getStageY();
			// The scroll follows the finger 1:1 and is clamped, so the content never overscrolls.
			setContentY(clampScroll(startOffset + (y - startY)));

			samples[sampleIndex] = y - lastY;
			lastY = y;

			long currentTime = System.currentTimeMillis();
			long deltaTime = currentTime - lastTime;
			sampleTimes[sampleIndex] = deltaTime;
			lastTime = currentTime;

			sampleIndex = (sampleIndex + 1) % samples.length;
		}

		@Override
		public void dragStart(InputEvent event, float x, float y, int pointer) {
			startY = event.getStageY();
			startOffset = getContentTop();

			for (int i = 0; i < samples.length; i++) {
				samples[i] = 0;
				sampleTimes[i] = 0;
			}

			sampleIndex = 0;
			lastY = event.getStageY();
			lastTime = System.currentTimeMillis();
		}

		@Override
		public void dragStop(InputEvent event, float x, float y, int pointer) {
			float distance = 0;
			long time = 0;

			// Totals the last 8 samples: 90 pixels over 60 ms gives 1500 px/s. With no time
			// sampled, the velocity is 0 and the fling does nothing.
			for (int i = 0; i < samples.length; i++) {
				distance += samples[i];
				time += sampleTimes[i];
			}

			float velocity = 0f;
			if (time != 0) {
				velocity = distance / (time / 1000.0f); // in px/s
			}

			fling.start(velocity);
		}

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			if (!super.touchDown(event, x, y, pointer, button))
				return false;

			fling.resume();

			this.button = button;
			this.pointer = pointer;

			return true;
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			super.touchUp(event, x, y, pointer, button);

			if (this.button != button || this.pointer != pointer)
				return;

			// super.touchUp runs dragStop first, so fling.start has already set up the fling
			// before stopped is cleared here.
			fling.pause();

			this.button = -1;
			this.pointer = -1;
		}
	}
}
