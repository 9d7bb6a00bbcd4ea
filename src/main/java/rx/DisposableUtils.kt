/*
 * Disposes a disposable unless it is null or already disposed.
 */
package rx

import io.reactivex.rxjava3.disposables.Disposable

object DisposableUtils {
    @JvmStatic
    fun dispose(d: Disposable?) {
        if (d != null && !d.isDisposed) d.dispose()
    }
}
