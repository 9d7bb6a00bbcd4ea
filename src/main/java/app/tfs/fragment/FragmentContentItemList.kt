/*
 * Shows a paged, pull-to-refresh, two-column list of content tiles whose contents and behaviour
 * are driven by one parcelable argument object, and plays the loaded tiles from a tapped position
 * or from a play/shuffle header. MyArgs is turned into a fragment through newFragment and read
 * back lazily; its fields shape the list config, the loader's cache key and every API request.
 * ContentItemLoader fetches each page with the list's current sort and search query, stores the
 * tiles through FileInfoChecker, and collects them into the fragment's items list. That list is
 * what playFromPosition hands to the hosting activity.
 */
package app.tfs.fragment

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import adapter.ItemAdapter
import api.ApiClient
import app.tfs.activity.BaseActivity
import app.tfs.db.FileInfoChecker
import app.tfs.model.TfsTile
import app.tfs.web.responses.PagedResponse
import datasource.DataSource
import utils.asFlag
import fragmentargs.ARGS_KEY
import fragmentargs.ArgsHolder
import fragmentargs.readArg
import fragmentargs.withArgs
import items.ListItem
import items.PlayShuffleItem
import loaders.DataLoader
import loaders.PagedLoader
import io.reactivex.rxjava3.core.Single
import util.DimensionUtils

class FragmentContentItemList : BaseListFragment(), PlayShuffleItem.Listener, ArgsHolder {
    /**
     * The !! throws if readArg returns null for the fragment's arguments, so the first access
     * fails on a fragment built without these args.
     */
    private val args: MyArgs by lazy {
        readArg(ARGS_KEY, arguments, MyArgs::class)!!
    }

    /**
     * Tiles gathered across pages: replaced when page 1 arrives, extended by later pages, and
     * passed whole to playItems.
     */
    private var items: ArrayList<TfsTile>? = null
    /**
     * Later page numbers already appended to items, used to skip a page delivered twice; page 1
     * itself is never recorded, it only resets this list.
     */
    private var pageNumbers: ArrayList<Int>? = null
    private var playShuffleItem: PlayShuffleItem? = null

    override fun getTitle(context: Context): String {
        return args.title
    }

    override fun getScreenName(): String {
        return "FragmentContentItemList"
    }

    /**
     * A tap plays the whole collected list, unshuffled, starting at the tapped index.
     */
    override fun onItemClick(item: ListItem, index: Int) {
        playFromPosition(false, index)
    }

    /**
     * The getter builds a fresh Config on every access.
     */
    override val config: Config
        get() = Config("FragmentContentItemList")
            .apply {
                sort = args.sort
                isPaginated = true
                pullToRefresh = true
                showTitle = false
                autoLoad = false
                columnCount = 2
                padding = 0
                spacing = DimensionUtils.isTrue(args.library)
                showFilters = false
                searchEnabled = args.showSearch
                // Only a podcast list scoped to a collection gets the podcast filter, e.g.
                // contentType "podcast" with collectionId 5.
                isPodcastFilter = "podcast" == args.contentType && args.collectionId != null
                // Podcasts sort by date or popularity; every other type sorts by name, popularity
                // or release.
                if (args.supportSortChange) {
                    if ("podcast" == args.contentType) {
                        setSortOptions(listOf("newest", "oldest", "popular"))
                    } else {
                        setSortOptions(listOf("alpha", "popular", "release"))
                    }
                }
            }

    /**
     * The header is built once and then reused, with its count refreshed to the current number of
     * loaded tiles (0 while items is null).
     */
    override fun addHeaderItems(adapter: ItemAdapter) {
        super.addHeaderItems(adapter)
        if (args.showPlayAndShuffleButtons) {
            // Configure the play/shuffle button
            if (playShuffleItem == null) {
                playShuffleItem = PlayShuffleItem(
                        "play_shuffle",
                        items?.size ?: 0,
                        this
                )
            } else {
                playShuffleItem?.setCount(items?.size ?: 0)
            }
            playShuffleItem?.let { adapter.addHeader(it) }
        }
    }

    /**
     * Nothing plays unless the host is a BaseActivity.
     */
    override fun playFromPosition(shuffle: Boolean, startPosition: Int) {
        val activity = activity
        if (activity is BaseActivity) {
            activity.playItems(items, true, shuffle, false, false, startPosition)
        }
    }

    /**
     * Every filter argument goes into the key so that differently filtered lists do not share
     * cached pages; e.g. podcast, newest and all else null gives
     * "content_item_listpodcast_newest_null_null_null_null_null_null".
     */
    override fun createLoader(): DataLoader = ContentItemLoader(
            "content_item_list${args.contentType}_${args.sort}_${args.category_id}_${args.artist_id}" +
                    "_${args.featured_artist_id}_${args.library}_${args.collectionId}_${args.inProgress}", this, dataSource(),
            TfsTile::class.java)

    data class MyArgs(
            val title: String,
            val contentType: String,
            val sort: String,
            val category_id: Long? = null,
            val artist_id: Long? = null,
            val featured_artist_id: Long? = null,
            val library: Boolean? = null,
            val supportSortChange: Boolean = true,
            val showPlayAndShuffleButtons: Boolean = false,
            val showSearch: Boolean = true,
            val collectionId: Long? = null,
            val inProgress: Boolean? = null
    ) : Parcelable {
        fun newFragment(): FragmentContentItemList = FragmentContentItemList().withArgs(this)

        // Each nullable field is written as a presence int (0 or 1), followed by the value only
        // when present; the order must match createFromParcel exactly.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(this.title)
            parcel.writeString(this.contentType)
            parcel.writeString(this.sort)
            if (this.category_id == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(this.category_id)
            }
            if (this.artist_id == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(this.artist_id)
            }
            if (this.featured_artist_id == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(this.featured_artist_id)
            }
            // A nullable Boolean takes two ints: presence, then 1 for true or 0 for false.
            if (this.library == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(if (this.library) 1 else 0)
            }
            // Non-null Booleans are a single int with no presence marker.
            parcel.writeInt(if (this.supportSortChange) 1 else 0)
            parcel.writeInt(if (this.showPlayAndShuffleButtons) 1 else 0)
            parcel.writeInt(if (this.showSearch) 1 else 0)
            if (this.collectionId == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(this.collectionId)
            }
            if (this.inProgress == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(if (this.inProgress) 1 else 0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<MyArgs> = object : Parcelable.Creator<MyArgs> {
                override fun createFromParcel(parcel: Parcel): MyArgs {
                    // Reads mirror writeToParcel field by field: each presence int of 0 yields
                    // null without reading a value.
                    return MyArgs(
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readString()!!,
                            if (parcel.readInt() == 0) null else parcel.readLong(),
                            if (parcel.readInt() == 0) null else parcel.readLong(),
                            if (parcel.readInt() == 0) null else parcel.readLong(),
                            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                            parcel.readInt() != 0,
                            parcel.readInt() != 0,
                            parcel.readInt() != 0,
                            if (parcel.readInt() == 0) null else parcel.readLong(),
                            if (parcel.readInt() == 0) null else parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<MyArgs?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Pages content tiles for its owning fragment and writes the results straight into that
     * fragment's items and pageNumbers.
     */
    internal class ContentItemLoader(
            key: String,
            private val caller: FragmentContentItemList,
            source: DataSource,
            type: Class<*>
    ) : PagedLoader<PagedResponse<TfsTile>>(source, key, type, true) {

        public override fun buildRequest(page: Int, limit: Int): Single<PagedResponse<TfsTile>> = fetchPage(page, limit)

        override fun handleResponse(context: Context, response: DataLoader.Response<PagedResponse<TfsTile>>): Boolean {

            // The base handling runs before the bookkeeping below, and its result is returned
            // unchanged.
            val result = super.handleResponse(context, response)

            // Page 1 means a first load or a refresh, so the collected tiles are replaced rather
            // than appended to.
            if (response.page == 1) {
                // First request
                caller.items = response.result.data
                caller.pageNumbers = ArrayList()

            } else {
                // Subsequent request
                val pages = caller.pageNumbers
                // A page already recorded is ignored, e.g. with pages [2, 3] a second delivery of
                // page 3 adds nothing; before any page 1 arrives both lists are null and the safe
                // calls do nothing.
                if (pages == null || !pages.contains(response.page)) {
                    caller.pageNumbers?.add(response.page)
                    caller.items?.addAll(response.result.data)
                }
            }

            return result
        }

        /**
         * Only the unsorted-away, unsearched default view may be served from cache alone: the
         * current sort must equal the argument's sort and the search query must be empty.
         */
        override val isCacheOnly: Boolean
            get() = DimensionUtils.equalsSafe(caller.args.sort, caller.currentListState().currentSort())
                    && TextUtils.isEmpty(caller.currentListState().searchQuery())

        /**
         * Every fetched page's tiles are saved through FileInfoChecker before the response is
         * passed on unchanged.
         */
        override fun mapResponse(data: PagedResponse<TfsTile>): PagedResponse<TfsTile> {
            FileInfoChecker(caller.context).saveAll(data.data)
            return data
        }

        /**
         * The request uses the list's current sort and search query, not args.sort, so a user's
         * sort change or search reaches the server.
         */
        protected fun fetchPage(page: Int, limit: Int): Single<PagedResponse<TfsTile>> {
            return ApiClient.service()
                .getContentItems(caller.args.contentType, page, limit, caller.currentListState().currentSort(),
                        caller.currentListState().searchQuery(), caller.args.category_id, caller.args.artist_id,
                        caller.args.featured_artist_id, caller.args.library.asFlag(),
                            caller.args.collectionId, 0, caller.args.inProgress.asFlag())
        }


    }
}
