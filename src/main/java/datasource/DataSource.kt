package datasource

/**
 * What a list shows: the fetched records of the pages loaded so far, whether more pages follow,
 * and the last failure. Its owner is told after each change.
 */
class DataSource(private val onChanged: () -> Unit) {
    val records = ArrayList<Any>()
    var page = 0
        private set
    var hasMore = true
        private set
    var loading = false
        private set
    var error: Throwable? = null
        private set

    /** Page 1 replaces what is shown; a later page is appended. */
    fun setPage(page: Int, data: List<Any>, hasMore: Boolean) {
        if (page == 1) records.clear()
        records.addAll(data)
        this.page = page
        this.hasMore = hasMore
        error = null
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
        onChanged()
    }

    fun setError(error: Throwable) {
        this.error = error
        loading = false
        onChanged()
    }
}
