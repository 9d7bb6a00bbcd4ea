package util

import android.util.Log

/** Where caught errors go: the log, as errors (report) or warnings (log). */
object ErrorReporter {
    @JvmStatic
    fun report(e: Throwable) = report("ErrorReporter", e)

    @JvmStatic
    fun report(tag: String, e: Throwable) {
        Log.e(tag, e.message, e)
    }

    @JvmStatic
    fun log(tag: String, e: Throwable) {
        Log.w(tag, e.message, e)
    }

    @JvmStatic
    fun log(tag: String, message: String) {
        Log.i(tag, message)
    }

    /** An error that is [important] is reported, any other only logged. */
    @JvmStatic
    @JvmOverloads
    fun logError(tag: String, e: Throwable, important: Boolean = false) {
        if (important) report(tag, e) else log(tag, e)
    }
}
