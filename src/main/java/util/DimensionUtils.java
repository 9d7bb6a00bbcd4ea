/*
 * Small null-tolerant helpers: boolean and object checks, text comparison, collection size, string
 * joining and density-based pixel conversion.
 */
package util;

import android.content.Context;
import android.util.TypedValue;

import java.util.Collection;
import java.util.Objects;

public final class DimensionUtils {
    private DimensionUtils() {
    }

    public static boolean isTrue(Boolean value) {
        return value != null && value;
    }

    public static boolean equalsSafe(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** Compares two texts by content; with nullAsEmpty a null text equals an empty one. */
    public static boolean textEquals(CharSequence a, CharSequence b, boolean nullAsEmpty) {
        if (nullAsEmpty) {
            a = a == null ? "" : a;
            b = b == null ? "" : b;
        }
        // Without nullAsEmpty, a null equals only another null. Otherwise characters are compared,
        // so the String "ab" equals a StringBuilder holding "ab".
        return a == null || b == null ? a == b : a.toString().contentEquals(b);
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static String join(Iterable<String> parts, String separator) {
        return String.join(separator, parts);
    }

    public static int dpToPx(float dp, Context context) {
        // applyDimension multiplies dp by the display density. For example, 1.25 dp at density 2.0
        // gives 2.5, which rounds to 3.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
