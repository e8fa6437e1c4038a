/*
 * Draws one dot per page of a PagedGroup, using the highlighted region for the current page. It
 * reads the page count and index on every draw, so it follows the pager without being told of
 * changes.
 */
package app.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import app.assets.Assets;

// Renders a row of dots representing the active page in a PagedGroup.
public class PageIndicator extends Actor
{
	private TextureRegion normalRegion;
	private TextureRegion currentRegion;

	private PagedGroup pager;

	public PageIndicator(PagedGroup pager) {
		this.normalRegion = Assets.getIconAtlas().findRegion("page_indicator");
		this.currentRegion = Assets.getIconAtlas().findRegion("page_indicator_current");
		this.pager = pager;

		// Disabled so hit tests pass through the dots.
		setTouchable(Touchable.disabled);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		int pageCount = pager.getPageCount();
		int currentIndex = pager.getPageIndex();

		// Dots sit 16 pixels apart and the row starts 8 pixels per page left of x: with 3 pages,
		// startX is x - 24 and the dots land at x - 19, x - 3 and x + 13.
		float startX = getX() - 8 * pageCount;
		float startY = getY() - 8;

		for (int i = 0; i < pageCount; i++) {
			TextureRegion region = (i == currentIndex ? currentRegion : normalRegion);
			batch.draw(region, startX + 5f + i * 16f, startY + 5f);
		}
	}
}
