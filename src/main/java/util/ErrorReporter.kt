package util

import android.util.Log

/** Reports caught failures to the log instead of letting them crash the app. */
object ErrorReporter {

    private const val TAG = "ErrorReporter"

    @JvmStatic
    fun report(error: Throwable) {
        Log.e(TAG, error.message, error)
    }
}
