/*
 * Formats milliseconds with Media3's getStringForTime, using a fresh builder and default-locale
 * formatter each call.
 */
package player

import androidx.media3.common.util.Util
import java.util.Formatter
import java.util.Locale

/** Media times as m:ss or h:mm:ss. */
object TimeFormatter {
    fun format(ms: Long): String {
        val builder = StringBuilder()
        return Util.getStringForTime(builder, Formatter(builder, Locale.getDefault()), ms)
    }
}
