/*
 * Reorders an int array in place using the given Random, so a seeded Random gives a repeatable
 * order.
 */
package util;

import java.util.Random;

public final class Shuffler {
    private Shuffler() {
    }

    /** Fisher-Yates shuffle in place. */
    public static void shuffle(int[] values, Random random) {
        for (int i = values.length - 1; i > 0; i--) {
            // j can equal i, so an element may stay where it is.
            int j = random.nextInt(i + 1);
            int t = values[i];
            values[i] = values[j];
            values[j] = t;
        }
    }
}
