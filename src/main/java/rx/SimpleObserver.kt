package rx

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import util.ErrorReporter

/** An Observer where each callback is optional; errors are reported. */
abstract class SimpleObserver<T : Any> : Observer<T> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: T) {}

    override fun onError(e: Throwable) {
        ErrorReporter.report(e)
    }

    override fun onComplete() {}
}
