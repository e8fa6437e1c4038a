/*
 * Every method does nothing while Gdx.app is null; otherwise it logs through Gdx.app, tagged with
 * the simple class name that tag() works out.
 */
package util;

import com.badlogic.gdx.Gdx;

/** Writes through the application's log, tagged with the caller's class name. */
public final class Log {
    private Log() {
    }

    private static String tag(Object source) {
        // A Class passed as the source is used as it is, so static code can pass Foo.class and get
        // the tag "Foo".
        Class<?> type = source instanceof Class ? (Class<?>) source : source.getClass();
        return type.getSimpleName();
    }

    public static void info(Object source, String message) {
        if (Gdx.app != null) {
            Gdx.app.log(tag(source), message);
        }
    }

    public static void log(Object source, String format, Object... args) {
        // With no args the format is logged unchanged, so a percent sign in a plain message is not
        // read as a format specifier.
        info(source, args.length == 0 ? format : String.format(format, args));
    }

    public static void warn(Object source, String message) {
        info(source, "WARN " + message);
    }

    public static void error(Object source, String message, Throwable error) {
        if (Gdx.app != null) {
            Gdx.app.error(tag(source), message, error);
        }
    }
}
