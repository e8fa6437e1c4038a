/*
 * Builds a quadratic or cubic libGDX Bezier from raw coordinates and samples it at t, which runs
 * from 0 at the first point to 1 at the last.
 */
package geometry;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;

/** A Bezier path a particle follows; pointAt returns a shared vector. */
public class ParticleCurve {
    private final Bezier<Vector2> bezier;
    private final Vector2 point = new Vector2();

    private ParticleCurve(Vector2... points) {
        bezier = new Bezier<Vector2>(points);
    }

    public static ParticleCurve quadratic(float x0, float y0, float x1, float y1, float x2, float y2) {
        return new ParticleCurve(new Vector2(x0, y0), new Vector2(x1, y1), new Vector2(x2, y2));
    }

    public static ParticleCurve cubic(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
        return new ParticleCurve(new Vector2(x0, y0), new Vector2(x1, y1), new Vector2(x2, y2), new Vector2(x3, y3));
    }

    public Vector2 pointAt(float t) {
        // valueAt writes into the single point field, so each call overwrites the vector returned
        // by the previous call; copy it if it must be kept past the next call.
        return bezier.valueAt(point, t);
    }
}
