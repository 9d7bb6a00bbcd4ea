package util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    private DateUtils() {
    }

    /** yyyy-MM-dd, the form release dates are stored in. */
    public static DateFormat defaultFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    /** Reads a date that starts with yyyy-MM-dd (any time part is ignored); null if unreadable. */
    public static Date parse(String value) {
        try {
            return defaultFormat().parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
