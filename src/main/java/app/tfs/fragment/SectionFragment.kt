/*
 * Shows one content type's dashboard. The type comes from the arguments set by create, and request
 * asks the dashboard endpoint for that type. show turns each non-empty list of the answer into a
 * titled row of tiles, then adds one row per featured category. Tapping a tile either plays it
 * with the row's other content tiles through the host activity, or opens the list chosen by
 * listFragment. defaultSort is also used by LibraryFragment, so both screens open lists in the
 * same order.
 */
package app.tfs.fragment

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import api.ApiClient
import app.tfs.R
import app.tfs.activity.BaseActivity
import app.tfs.model.TfsTile
import app.tfs.web.responses.MusicDashboardResponse
import com.bumptech.glide.Glide
import io.reactivex.rxjava3.core.Single

/** One tab of the main screen (music, video or podcast): the section's dashboard as rows of tiles. */
class SectionFragment : RowsPage<MusicDashboardResponse>() {

    /**
     * Read again on each use. It fails if the fragment was not made through create, since the
     * arguments and the type must both be there.
     */
    private val type get() = requireArguments().getString(ARG_TYPE)!!

    override fun request(): Single<MusicDashboardResponse> = ApiClient.service().getMusicDashboard(type)

    override fun show(rows: LinearLayout, dashboard: MusicDashboardResponse) {
        // Pairs of row title and tile list. Their order is the order of the rows on the page.
        // Empty or missing lists are dropped later, in addRow.
        val sections = listOf(
            R.string.section_recent to dashboard.recent, R.string.section_continue to dashboard.continueWatching,
            R.string.section_my_playlists to dashboard.myPlaylists, R.string.section_playlists to dashboard.playlists,
            R.string.section_popular to dashboard.popular, R.string.section_newest to dashboard.newest,
            R.string.section_trending to dashboard.trending, R.string.section_new_albums to dashboard.newAlbums,
            R.string.section_new_singles to dashboard.newSingles, R.string.section_releases to dashboard.releases,
            R.string.section_artists to dashboard.artists, R.string.section_new_artists to dashboard.newArtists,
            R.string.section_categories to dashboard.categories, R.string.section_next to dashboard.next,
            R.string.section_new_stories to dashboard.newStories)
        // Row titles come from string resources here, unlike the featured rows below.
        for ((title, tiles) in sections) addRow(rows, getString(title), tiles)
        // Featured rows follow the fixed ones and are titled by their category. A null category
        // leaves the row title empty.
        dashboard.featured?.forEach { addRow(rows, it.category?.title, it.data) }
    }

    private fun addRow(rows: LinearLayout, title: String?, tiles: List<TfsTile>?) {
        // An empty or missing list adds nothing, not even its title.
        if (tiles.isNullOrEmpty()) return
        val row = layoutInflater.inflate(R.layout.item_section_row, rows, false)
        row.findViewById<TextView>(R.id.rowTitle).text = title
        val strip = row.findViewById<LinearLayout>(R.id.rowTiles)
        for (tile in tiles) {
            val view = layoutInflater.inflate(R.layout.item_section_tile, strip, false)
            view.findViewById<TextView>(R.id.tileTitle).text = tile.title
            // Without an image URL, Glide is never called and the tile keeps the layout's own
            // image.
            val url = tile.image?.getBest(context)
            if (url != null) Glide.with(this).load(url).placeholder(R.drawable.ic_tile_placeholder).into(view.findViewById<ImageView>(R.id.tileImage))
            // The whole row is passed along so a content tile can queue its neighbours.
            view.setOnClickListener { openTile(tile, tiles) }
            strip.addView(view)
        }
        rows.addView(row)
    }

    /** A content tile plays with the row's other content items queued; any other tile opens its list. */
    private fun openTile(tile: TfsTile, row: List<TfsTile>) {
        // Does nothing if the fragment is detached or the host is not a BaseActivity.
        val host = activity as? BaseActivity ?: return
        // A tile without its own content type takes this tab's type.
        val contentType = tile.contentType ?: type
        when (tile.type) {
            "content" -> {
                // Only content tiles are queued. For example, in a row of album, song A, song B,
                // tapping song B queues A and B and starts at index 1.
                val items = ArrayList(row.filter { it.type == "content" })
                host.playItems(items, true, false, false, false, items.indexOf(tile))
            }
            else -> host.openFragment(listFragment(tile.type, contentType, tile.id, tile.title))
        }
    }

    companion object {
        private const val ARG_TYPE = "type"

        /** The list order for a content type: newest first for podcasts, by release otherwise. */
        fun defaultSort(contentType: String) = if (contentType == "podcast") "newest" else "release"

        /**
         * The list a tile or link of [kind] opens: an artist's or category's collections (starting on
         * "popular", the order the API gives them when no sort is asked), else the collection's items.
         */
        fun listFragment(kind: String?, contentType: String, id: Long, title: String?): Fragment = when (kind) {
            "artist" -> FragmentCollectionList.MyArgs(title = title, contentType = contentType, sort = "popular", artist_id = id,
                artist_name = title, supportSortChange = true).createFragment()
            "category" -> FragmentCollectionList.MyArgs(title = title, contentType = contentType, sort = "popular", category_id = id,
                supportSortChange = true).createFragment()
            else -> FragmentContentItemList.MyArgs(title ?: "", contentType, defaultSort(contentType), collectionId = id,
                showPlayAndShuffleButtons = true, showSearch = false).newFragment()
        }

        /**
         * The type is kept in the fragment arguments, which the system restores when it recreates
         * the fragment, so the tab keeps its type.
         */
        fun create(type: String): Fragment = SectionFragment().apply { arguments = Bundle().apply { putString(ARG_TYPE, type) } }
    }
}
