/*
 * Builds a paged tile list whose look comes from a Config read once in onCreate. Its data flows
 * from the subclass's DataLoader into a DataSource, which calls render on each change. render
 * rebuilds the header and tile rows, the refresh spinner, the sort label and the empty view, and
 * does nothing while there is no view. A page-1 load cancels any running load, while later pages
 * wait for it to finish.
 */
package app.tfs.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.ItemAdapter
import app.tfs.R
import app.tfs.model.TfsTile
import app.tfs.web.error.ApiError
import common.StringTemplate
import databinding.FragmentListBinding
import datasource.DataSource
import io.reactivex.rxjava3.disposables.Disposable
import items.ListItem
import items.TileItem
import loaders.DataLoader
import util.DimensionUtils

/**
 * A paged list of tiles from the API: pull to refresh, a sort menu, search, headers and an empty
 * view, as its [config] says. Subclasses give the loader and the headers.
 */
abstract class BaseListFragment : BaseFragment(), ListItem.Listener {

    /** How the list looks and loads. */
    class Config(val name: String) {
        /** The sort the list starts with. */
        var sort: String? = null
        /**
         * Only when true does scrolling near the end fetch the next page.
         */
        var isPaginated = false
        var pullToRefresh = false
        var showTitle = true
        /** Starts loading when the fragment is created rather than when its view is. */
        var autoLoad = true
        /**
         * Grid span count: each tile takes one span, and every other row spans the full width.
         */
        var columnCount = 1
        /** Padding around the list, in dp. */
        var padding = 8
        /** Gaps between the cells. */
        var spacing = false
        var showFilters = false
        var searchEnabled = false
        var isPodcastFilter = false
        /** Keeps the loaded pages when the view is re-created (e.g. back from another list). */
        var cacheable = false
        var showEmptyView = false
        /**
         * The sort menu uses each option's index as its item id and looks the option up again by
         * that index.
         */
        val sortOptions = ArrayList<String>()

        fun setSortOptions(options: List<String>) {
            sortOptions.clear()
            sortOptions.addAll(options)
        }
    }

    /** The sort and search text the list shows now. */
    class ListState(internal var sort: String?) {
        /**
         * Null means no search; the search box never stores blank or untrimmed text.
         */
        internal var query: String? = null

        fun currentSort(): String? = sort

        fun searchQuery(): String? = query
    }

    /** Header rows are shown unless a search narrows the list. */
    inner class HeaderState {
        fun isEnabled(): Boolean = listState.query.isNullOrEmpty()
    }

    /**
     * A new Config is built on each read, so onCreate keeps the one it reads in listConfig for the
     * fragment's life.
     */
    open val config: Config
        get() = Config(getScreenName())

    abstract fun createLoader(): DataLoader

    private lateinit var listConfig: Config
    private lateinit var listState: ListState
    private lateinit var loader: DataLoader
    /**
     * Runs on each change of the source; render returns early while the view is gone.
     */
    private val source = DataSource { render() }
    /**
     * Kept so that a new first-page load can dispose of the one still running.
     */
    private var currentLoad: Disposable? = null
    private var binding: FragmentListBinding? = null
    /**
     * Lets a rebuilt view tell that the list was shown before, so it can decide whether to reload.
     */
    private var viewShown = false
    private val adapter = ItemAdapter()

    fun dataSource(): DataSource = source

    fun currentListState(): ListState = listState

    fun headerState(): HeaderState = HeaderState()

    /** Puts the header rows into [adapter]; overrides add theirs after calling this. */
    open fun addHeaderItems(adapter: ItemAdapter) {
        adapter.clearHeaders()
    }

    /** A tapped collection opens its items. */
    override fun onItemClick(item: ListItem, position: Int) {
        // Rows that are not TileItems, such as headers, ignore taps.
        val tile = (item as? TileItem)?.tile ?: return
        openFragment(SectionFragment.listFragment(null, tile.getContentType(), tile.id, tile.getTitle()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listConfig = config
        listState = ListState(listConfig.sort)
        loader = createLoader()
        // With autoLoad off, the first load waits for onViewCreated, where an empty source
        // triggers it.
        if (listConfig.autoLoad) load(1)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = FragmentListBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding ?: return
        val c = listConfig
        val title = getTitle(requireContext())
        b.title.visibility = if (c.showTitle && title != null) View.VISIBLE else View.GONE
        b.title.text = title
        b.search.visibility = if (c.searchEnabled) View.VISIBLE else View.GONE
        // Restored before the listener is attached, so putting back the saved text starts no load.
        b.search.setText(listState.query)
        b.search.doAfterTextChanged { text ->
            val query = text?.toString()?.trim()?.ifEmpty { null }
            // Only a real change reloads, so adding trailing spaces does nothing.
            if (query != listState.query) {
                listState.query = query
                load(1)
            }
        }
        b.sortButton.visibility = if (c.sortOptions.isEmpty()) View.GONE else View.VISIBLE
        b.sortButton.setOnClickListener { showSortMenu(it) }
        b.swipeRefresh.isEnabled = c.pullToRefresh
        b.swipeRefresh.setOnRefreshListener { load(1) }
        val layout = GridLayoutManager(requireContext(), c.columnCount)
        layout.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Example: with 3 columns, a header takes all 3 spans and each tile takes 1.
            override fun getSpanSize(position: Int) = if (adapter.getItem(position) is TileItem) 1 else c.columnCount
        }
        val px = DimensionUtils.dpToPx(c.padding.toFloat(), requireContext())
        b.recyclerView.setPadding(px, px, px, px)
        if (c.spacing) {
            // Each cell gets the gap on all four sides, so neighbouring cells sit two gaps apart.
            val gap = DimensionUtils.dpToPx(SPACING_DP, requireContext())
            b.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    outRect.set(gap, gap, gap, gap)
                }
            })
        }
        b.recyclerView.layoutManager = layout
        b.recyclerView.adapter = adapter
        b.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Example: with 2 columns and 40 rows, the next page loads once position 32 is
                // visible. page > 0 waits for a first page, and the loading check stops duplicate
                // requests.
                if (c.isPaginated && !source.loading && source.hasMore && source.page > 0 &&
                        layout.findLastVisibleItemPosition() >= adapter.itemCount - PRELOAD_ROWS * c.columnCount) {
                    load(source.page + 1)
                }
            }
        })
        // Reads as (nothing loaded and nothing loading) or (shown before and not cacheable). A
        // first view loads unless autoLoad already started, and a rebuilt view reloads unless the
        // list is cacheable.
        if (source.page == 0 && !source.loading || viewShown && !c.cacheable) load(1)
        viewShown = true
        // Draws what the source already holds, so a kept list appears at once.
        render()
    }

    override fun onDestroyView() {
        // Later render calls from the source then return early instead of touching a destroyed
        // view.
        binding = null
        super.onDestroyView()
    }

    /** Shows the list in [sort] order, from its first page. */
    fun setSort(sort: String) {
        listState.sort = sort
        load(1)
    }

    private fun showSortMenu(anchor: View) {
        val menu = PopupMenu(requireContext(), anchor)
        listConfig.sortOptions.forEachIndexed { i, option -> menu.menu.add(0, i, i, sortLabel(option)) }
        menu.setOnMenuItemClickListener {
            // The item id is the option's index, assigned when the menu was filled.
            setSort(listConfig.sortOptions[it.itemId])
            true
        }
        menu.show()
    }

    /**
     * Any unlisted sort value falls back to the sort_release label.
     */
    private fun sortLabel(sort: String): String = getString(when (sort) {
        "alpha" -> R.string.sort_alpha
        "popular" -> R.string.sort_popular
        "newest" -> R.string.sort_newest
        "oldest" -> R.string.sort_oldest
        else -> R.string.sort_release
    })

    private fun load(page: Int) {
        // A first page always wins, because the running load is disposed and a new one starts. A
        // later page is skipped while anything loads.
        if (page == 1) currentLoad?.dispose() else if (source.loading) return
        // Also added to the fragment's disposables, so it ends with the fragment even if never
        // replaced.
        currentLoad = loader.load(requireContext(), page).also { addDisposable(it) }
    }

    private fun render() {
        val b = binding ?: return
        addHeaderItems(adapter)
        // Every record must be a TfsTile; all rows are rebuilt on each change, after the headers.
        adapter.setItems(source.records.mapIndexed { i, record -> TileItem(record as TfsTile, i, this) })
        // The spinner shows only for lists with pull to refresh.
        b.swipeRefresh.isRefreshing = source.loading && listConfig.pullToRefresh
        // The button keeps its layout text until a sort is configured or chosen.
        listState.sort?.let { b.sortButton.text = StringTemplate(requireContext(), R.string.sort_by_x).put("X", sortLabel(it)).format() }
        val error = source.error
        b.emptyView.text = if (error != null) ApiError(error).getErrorString(requireContext()) else getString(R.string.list_empty)
        // Example: a failed load with no rows shows the error even when showEmptyView is false,
        // while an empty successful load shows the empty message only when it is true.
        b.emptyView.visibility = if (!source.loading && source.records.isEmpty() && (error != null || listConfig.showEmptyView)) View.VISIBLE else View.GONE
    }

    private companion object {
        /**
         * Converted to pixels for each context.
         */
        const val SPACING_DP = 4f
        /**
         * Counted in rows and multiplied by columnCount to get a number of items.
         */
        const val PRELOAD_ROWS = 4
    }
}
