package app.input;

import java.util.Calendar;

/** A date packed in one int as year * 10000 + month * 100 + day, month 0-based. */
public final class DateUtil {
    private DateUtil() {
    }

    public static int today() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) * 10000 + now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH);
    }

    public static int getYear(int packed) {
        return packed / 10000;
    }

    public static int getMonth(int packed) {
        return packed / 100 % 100;
    }

    public static int getDay(int packed) {
        return packed % 100;
    }
}
