/*
 * Builds a paged help popup from atlas artwork. Each page is an actor that draws its regions at
 * fixed offsets. The pages sit in a clipped, non-circular paged group with a page indicator below,
 * and showPage jumps straight to a position in that group.
 */
package app.screen;

import app.assets.Assets;
import app.ui.PageIndicator;
import app.ui.PagedGroup;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class HelpScreen extends PopupFrame {
  private PagedGroup pageView;
  private PageIndicator pager;
  /**
   * Per page index, the x/y offset of each region inside the page, and the number of pairs sets
   * how many regions the page loads. For example, page 1 draws region 0 at (20, 346) and region 1
   * at (10, 40).
   */
  private static int[][][] pageCoords = {{{37, 312}, {44, 132}}, {{20, 346}, {10, 40}},
          {{15, 334}, {25, 92}}, {{6, 313}, {6, 117}}};

  private static class PageView extends Actor {
    private final int index;
    private final TextureRegion[] regions;

    public PageView(int index) {
      this.index = index;
      int[][] coords = pageCoords[index];
      regions = new TextureRegion[coords.length];
      TextureAtlas atlas = Assets.getButtonAtlas();
      String pageName = (new StringBuilder()).append("help_page_")
              .append(index).toString();

      for (int i = 0; i < regions.length; ++i) {
        // Regions are looked up by shared name plus index, so page 2 needs indexed entries 0 and 1
        // under help_page_2 in the button atlas.
        regions[i] = atlas.findRegion(pageName, i);
      }

    }

    public void draw(SpriteBatch batch, float parentAlpha) {
      float x = getX();
      float y = getY();

      for (int i = 0; i < regions.length; ++i) {
        batch.draw(regions[i], x + pageCoords[index][i][0],
                y + pageCoords[index][i][1]);
      }

    }
  }

  public HelpScreen() {
    pageView = new PagedGroup(390, 472);
    setBackground(5);
    pageView.setClip(true);
    pageView.setCircular(false);
    // The last page is shown first, followed by the others in order.
    pageView.addPage(new PageView(3));

    for (int i = 0; i < pageCoords.length - 1; ++i) {
      pageView.addPage(new PageView(i));
    }

    addContent(pageView);
    pager = new PageIndicator(pageView);
    // x = 195 is half of the 390 px page width.
    pager.setPosition(195, 16);
    addContent(pager);
  }

  public String getTitle() {
    String title = "help";
    return title;
  }

  /**
   * Page numbers are positions in the group, so 0 shows the help_page_3 artwork.
   */
  public void showPage(int page) {
    pageView.setPage(page);
  }
}
