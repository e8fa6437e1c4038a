package util;

import app.input.DateUtil;

/** Stamps a score row: today's date, packed as DateUtil reads it. */
public final class Rng {
    private Rng() {
    }

    public static int nextInt() {
        return DateUtil.today();
    }
}
