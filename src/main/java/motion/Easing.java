/*
 * Plain constant-acceleration formulas; velocity, acceleration and time must use matching units.
 */
package motion;

/** Motion under constant acceleration. */
public final class Easing {
    private Easing() {
    }

    public static float velocityAfter(float velocity, float acceleration, float time) {
        return velocity + acceleration * time;
    }

    public static float distance(float velocity, float acceleration, float time) {
        // For velocity 2, acceleration 4 and time 3: 2*3 + 4*9/2 = 24.
        return velocity * time + acceleration * time * time / 2;
    }

    /** Time to go from velocity v0 to v1. */
    public static float timeToReach(float v0, float v1, float acceleration) {
        // An acceleration of 0 gives infinity or NaN from float division, not an exception.
        return (v1 - v0) / acceleration;
    }

    public static float linearDistance(float velocity, float time) {
        return velocity * time;
    }
}
