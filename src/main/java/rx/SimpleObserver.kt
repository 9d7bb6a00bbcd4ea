package rx

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import util.ErrorReporter

/** An Observer that needs only onNext; errors are reported. */
abstract class SimpleObserver<T : Any> : Observer<T> {
    override fun onSubscribe(d: Disposable) {}

    override fun onError(e: Throwable) {
        ErrorReporter.report("SimpleObserver", e)
    }

    override fun onComplete() {}
}
