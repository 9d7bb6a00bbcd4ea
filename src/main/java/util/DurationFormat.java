package util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class DurationFormat {
    /** Two digits, as on a clock: 5 -> "05". */
    public static final NumberFormat numberFormat = new DecimalFormat("00");

    private DurationFormat() {
    }
}
