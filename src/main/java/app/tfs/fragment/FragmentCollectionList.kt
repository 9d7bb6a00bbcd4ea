/*
 * Shows a paged two-column grid of tiles from the collection list endpoint, filtered by the
 * content type, category, artist, featured artist and library values in MyArgs. createLoader's
 * cache key comes from these arguments, but each request uses the sort and search query currently
 * in the list state. The tiles in each response go through FileInfoChecker before being returned.
 * When an artist is set and headers are enabled, a header opens a new list for that artist in
 * which sort changes are allowed.
 */
package app.tfs.fragment

import adapter.ItemAdapter
import android.content.Context
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import api.ApiClient
import app.tfs.R
import app.tfs.db.FileInfoChecker
import app.tfs.model.TfsTile
import app.tfs.web.responses.PagedResponse
import io.reactivex.rxjava3.core.Single
import fragmentargs.ARGS_KEY
import fragmentargs.ArgsHolder
import fragmentargs.readArg
import fragmentargs.withArgs
import util.DimensionUtils
import items.HeaderItem
import kotlinx.parcelize.Parcelize
import loaders.DataLoader
import loaders.PagedLoader
import common.StringTemplate
import utils.asFlag

class FragmentCollectionList : BaseListFragment(), ArgsHolder {

    @Parcelize
    data class MyArgs(
            var title: String? = null,
            var contentType: String? = null,
            var sort: String? = null,
            var category_id: Long? = null,
            var artist_id: Long? = null,
            var artist_name: String? = null,
            var featured_artist_id: Long? = null,
            var library: Boolean? = null,
            var supportSortChange: Boolean = false,
            var use_popularity_logic: Boolean = true
    ) : Parcelable {

        fun createFragment(): FragmentCollectionList {
            return FragmentCollectionList().withArgs(this)
        }
    }

    override fun getScreenName() = "FragmentCollectionList"

    /**
     * Read lazily on first access. The !! throws if the fragment was created without MyArgs, so
     * instances should come from createFragment.
     */
    private val args: MyArgs by lazy { readArg(ARGS_KEY, arguments, MyArgs::class)!! }

    override fun createLoader(): DataLoader {
        val contentType = args.contentType
        val sort = args.sort
        val categoryId = args.category_id
        val artistId = args.artist_id
        val featuredArtistId = args.featured_artist_id
        val library = args.library
        // Null values appear as the text null; for example, contentType album, sort popular, no
        // ids and library false give collection_list_album_popular_null_null_null_false.
        val cacheKey = "collection_list_" + contentType + "_" + sort + "_" + categoryId + "_" + artistId + "_" + featuredArtistId + "_" + library
        // Pages count from 1. buildRequest sends the offset (page - 1) * limit, so page 3 with a
        // limit of 20 requests items starting at 40.
        return object : PagedLoader<PagedResponse<TfsTile>>(dataSource(), cacheKey, TfsTile::class.java, true) {
            /**
             * The sort and query come from the live list state, so user changes apply even though
             * the cache key keeps args.sort.
             */
            override fun buildRequest(page: Int, limit: Int): Single<PagedResponse<TfsTile>> =
                    ApiClient.service().getCollectionList(args.contentType, (page - 1) * limit, limit, currentListState().currentSort(), currentListState().searchQuery(), args.category_id, args.artist_id, args.featured_artist_id, args.library.asFlag(), 0, null, args.use_popularity_logic.asFlag())

            /**
             * Hands the page's tiles to FileInfoChecker.saveAll and returns the same response
             * object to the loader.
             */
            override fun mapResponse(response: PagedResponse<TfsTile>): PagedResponse<TfsTile> {
                FileInfoChecker(this@FragmentCollectionList.context).saveAll(response.data)
                return response
            }

            // True while the list shows the default sort and no query
            override val isCacheOnly: Boolean get() = DimensionUtils.equalsSafe(args.sort, currentListState().currentSort()) && TextUtils.isEmpty(currentListState().searchQuery())
        }
    }

    override fun getTitle(context: Context): String? = args.title

    override fun addHeaderItems(adapter: ItemAdapter) {
        super.addHeaderItems(adapter)
        // The artist link needs both an enabled header and a non-null artist_id. A null
        // artist_name still goes into the template.
        if (headerState().isEnabled()) {
            if (args.artist_id != null) {
                val headerString = StringTemplate(requireContext(), R.string.see_more_by_x).put("X", args.artist_name).format()
                adapter.addHeader(HeaderItem(headerString).withIcon(R.drawable.artist_music).withClickListener { view -> openCollectionList(this, view) })
            }
        }
    }

    override val config: Config get() {
        val config = Config(getScreenName())
        config.sort = args.sort
        config.pullToRefresh = true
        config.isPaginated = true
        config.cacheable = true
        config.showEmptyView = true
        config.columnCount = 2
        config.padding = 0
        config.spacing = DimensionUtils.isTrue(args.library)
        config.showFilters = false
        // Only lists opened with supportSortChange, such as the one opened from the artist header,
        // offer the three sort choices.
        if (args.supportSortChange) {
            config.setSortOptions(listOf("alpha", "popular", "release"))
        }
        return config
    }

    companion object {

        /**
         * Builds arguments narrowed to the artist. Category and featured artist are dropped,
         * library is set to false and sort changes are enabled, while the title, content type,
         * sort, artist id and artist name carry over.
         */
        private fun openCollectionList(fragment: FragmentCollectionList, view: View?) {
            val newArgs = MyArgs()
            newArgs.title = fragment.args.title
            newArgs.contentType = fragment.args.contentType
            newArgs.sort = fragment.args.sort
            newArgs.category_id = null
            newArgs.artist_id = fragment.args.artist_id
            newArgs.artist_name = fragment.args.artist_name
            newArgs.featured_artist_id = null
            newArgs.library = false
            newArgs.supportSortChange = true
            fragment.openFragment(newArgs.createFragment())
        }
    }
}
