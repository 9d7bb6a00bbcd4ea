package cache

import android.content.Context
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.lang.reflect.Type

/** What a loader emits: the cached answer first (unless forced), then the fresh one. */
class Resource<T>(val data: T?)

/** Loads one API answer and keeps it in [ResponseCache] under [cacheKey]. */
abstract class CachedLoader<T : Any>(
    private val context: Context,
    private val cacheKey: String,
    private val type: Type,
) {
    protected abstract fun request(): Single<T>

    /** With [force] the cache is skipped and only the API's answer is emitted. */
    fun fetch(force: Boolean): Observable<Resource<T>> {
        val fresh = request()
            .doOnSuccess { ResponseCache.put(context, cacheKey, it) }
            .map { Resource(it) }
            .toObservable()
        if (force) return fresh
        val cached = Maybe.fromCallable<T> { ResponseCache.get(context, cacheKey, type) }.map { Resource(it) }
        return cached.toObservable().concatWith(fresh)
    }
}
