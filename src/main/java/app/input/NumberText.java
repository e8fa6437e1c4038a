/*
 * Formats an int as plain decimal digits, with no grouping separators.
 */
package app.input;

public final class NumberText {
    private NumberText() {
    }

    public static String format(int value) {
        return Integer.toString(value);
    }
}
