package loaders

import android.content.Context
import util.TypeTokens
import app.tfs.web.responses.PagedResponse
import cache.ResponseCache
import io.reactivex.rxjava3.core.Single
import datasource.DataSource
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Loads a paged API list of [type] records into [source]. With [cacheFirstPage], page 1 of the
 * default query is kept in the cache table under [key] and shown from there while it reloads.
 */
abstract class PagedLoader<T : PagedResponse<*>>(
        private val source: DataSource,
        private val key: String,
        private val type: Class<*>,
        private val cacheFirstPage: Boolean
) : DataLoader() {

    abstract fun buildRequest(page: Int, limit: Int): Single<T>

    /** True while the list shows its default query, the only one that is cached. */
    open val isCacheOnly: Boolean
        get() = true

    /** Works on a fetched page before it is cached and shown (off the main thread). */
    open fun mapResponse(data: T): T = data

    /** Puts a page into the source; true when more pages follow. */
    open fun handleResponse(context: Context, response: Response<T>): Boolean {
        val data = response.result.data ?: emptyList<Any>()
        val total = response.result.meta?.pagination?.total
        val hasMore = if (total != null) (response.page - 1) * pageSize + data.size < total else data.size >= pageSize
        source.setPage(response.page, data.filterNotNull(), hasMore)
        return hasMore
    }

    override fun load(context: Context, page: Int): Disposable {
        val cached = cacheFirstPage && page == 1 && isCacheOnly
        source.setLoading(true)
        if (cached) {
            ResponseCache.get<T>(context, key, TypeTokens.parameterized(PagedResponse::class.java, type))?.let {
                handleResponse(context, Response(1, it))
                source.setLoading(true)
            }
        }
        return buildRequest(page, pageSize)
                .map { data -> mapResponse(data).also { if (cached) ResponseCache.put(context, key, it) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleResponse(context, Response(page, it))
                    source.setLoading(false)
                }, { source.setError(it) })
    }

    companion object {
        /** Records per page. */
        @JvmField
        var pageSize = 20
    }
}
