/*
 * Formats whole seconds for display: 125 gives "2:05" and 3600 gives "60:00".
 */
package util;

public final class TextFormat {
    private TextFormat() {
    }

    /** Seconds as m:ss. */
    public static String formatTime(int seconds) {
        int s = seconds % 60;
        return seconds / 60 + (s < 10 ? ":0" : ":") + s;
    }
}
