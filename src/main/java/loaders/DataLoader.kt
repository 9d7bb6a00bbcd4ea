package loaders

import android.content.Context
import io.reactivex.rxjava3.disposables.Disposable

/** Loads the pages of a list into its data source. */
abstract class DataLoader {
    /** Starts loading [page] (1 = first); page 1 also reloads the list. */
    abstract fun load(context: Context, page: Int): Disposable

    /** One answer: the page it belongs to and its content. */
    class Response<T>(val page: Int, val result: T)
}
