/*
 * Covers every part of the 480 by 800 screen not covered by the given rectangles with Dimmer
 * actors, and replaces the previous ones on each call. It keeps a list of free rectangles,
 * starting with the whole screen, and cuts each given rectangle out of it in turn. With no parts,
 * a single dimmer covers the screen.
 */
package app.screen;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

public class RectangleFiller extends Group {
    private Array<Rectangle> freeRects = new Array<Rectangle>(false, 16);
    float cellSize;

    public RectangleFiller(float cellSize) {
        this.cellSize = cellSize;
    }

    public void fillRemaining(Rectangle[] parts) {
        freeRects.clear();

        Rectangle screenArea = new Rectangle(0, 0, 480, 800);
        freeRects.add(screenArea);

        Array<Rectangle> splits = new Array<Rectangle>();

        for (Rectangle part : parts) {
            int i = 0;
            int n = freeRects.size;

            while (i < n) {
                Rectangle free = freeRects.get(i);

                // edges of both rectangles
                float fx1 = free.x;
                float fy1 = free.y;
                float fx2 = fx1 + free.width;
                float fy2 = fy1 + free.height;

                float px1 = part.x;
                float py1 = part.y;
                float px2 = px1 + part.width;
                float py2 = py1 + part.height;

                // Strict comparisons mean rectangles that only share an edge do not overlap and
                // are left intact.
                if (fx1 < px2 && px1 < fx2 && fy1 < py2 && py1 < fy2) {
                    // Remove the intersected free rect
                    freeRects.removeIndex(i);
                    // The array is unordered, so removeIndex moves the last element into slot i.
                    // Stepping i back rechecks that slot, and n shrinks to match.
                    i--;
                    n--;

                    // Compute intersection rectangle coordinates
                    float ix1 = Math.max(fx1, px1);
                    float ix2 = Math.min(fx2, px2);
                    float iy1 = Math.max(fy1, py1);
                    float iy2 = Math.min(fy2, py2);

                    // For example, cutting part (100, 200, 50, 50) from the full screen yields
                    // below 0,0,480,200, above 0,250,480,550, left 0,200,100,50 and right
                    // 150,200,330,50. The top and bottom bands take the full width, so the pieces
                    // never overlap.
                    float ih = iy2 - iy1;

                    // Split the free rect into up to 4 regions
                    if (iy1 > fy1) {
                        // Lower split
                        splits.add(new Rectangle(fx1, fy1, free.width, iy1 - fy1));
                    }
                    if (iy2 < fy2) {
                        // Upper split
                        splits.add(new Rectangle(fx1, iy2, free.width, fy2 - iy2));
                    }
                    if (ix1 > fx1) {
                        // Left split
                        splits.add(new Rectangle(fx1, iy1, ix1 - fx1, ih));
                    }
                    if (ix2 < fx2) {
                        // Right split
                        splits.add(new Rectangle(ix2, iy1, fx2 - ix2, ih));
                    }
                }

                i++;
            }

            // Splits are appended only after the scan, so they are not tested against the same
            // part again.
            freeRects.addAll(splits);
            splits.clear();
        }

        clear();

        for (Rectangle r : freeRects) {
            Actor dimmer = new Dimmer(cellSize);
            dimmer.setBounds(r.x, r.y, r.width, r.height);
            addActor(dimmer);
        }
    }
}
