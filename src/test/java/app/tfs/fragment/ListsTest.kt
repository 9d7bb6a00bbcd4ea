/*
 * Drives the list fragments inside a minimal host activity against a local stub API, logging in
 * before each test. The host gives fragments the overlay container that openFragment uses, and it
 * records the arguments of playItems instead of playing. The helpers poll while idling the main
 * looper, read tile titles out of the recycler adapter, and pick sort options through the shadowed
 * popup menu. The tests cover paging, caching, re-sorting and an artist header in collection
 * lists, and tapping, shuffling, sort menus and parcelling in content lists.
 */
package app.tfs.fragment

import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapter.ItemAdapter
import api.ApiClient
import app.tfs.R
import app.tfs.activity.BaseActivity
import app.tfs.db.DbMain
import app.tfs.model.CacheRecord
import app.tfs.model.TfsTile
import items.TileItem
import loaders.PagedLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import query.QueryBuilder
import settings.AppSettings
import stub.ContentApiStub

@RunWith(RobolectricTestRunner::class)
class ListsTest {
    class Host : BaseActivity() {
        override val screenName = "Host"
        /**
         * Holds the tile titles, the shuffle flag and the start position of the last playItems
         * call. It stays null until a row or button starts playback.
         */
        var played: Triple<List<String?>, Boolean, Int>? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            // The overlay container that BaseActivity.openFragment opens screens in (as on the main screen).
            setContentView(android.widget.FrameLayout(this).apply { id = R.id.fragmentContainerViewOverlay })
        }

        override fun playItems(items: ArrayList<TfsTile>?, inActualQueue: Boolean, shuffle: Boolean, fromRecommended: Boolean, fromAutoplay: Boolean, startPosition: Int) {
            // The !! fails the test if a list ever passes null items.
            played = Triple(items!!.map { it.getTitle() }, shuffle, startPosition)
        }
    }

    private val stub = ContentApiStub()

    @Before
    fun logIn() {
        // The stub returns its base URL on start. Setting it before login sends every API call in
        // the test to the stub.
        AppSettings.baseUrl.set(stub.start())
        val login = ApiClient.service().login("dana@example.com", "secret1", null).blockingGet()
        // Both the token and the profile from the login answer go into settings before any
        // fragment is shown.
        AppSettings.authToken.set(login.token)
        AppSettings.currentProfile.set(login.profile)
    }

    @After
    fun stop() {
        // pageSize is shared static state. One test lowers it to 2, so it is put back to 20 here
        // to leave later tests unaffected.
        PagedLoader.pageSize = 20
        stub.stop()
    }

    private fun waitFor(what: () -> Boolean) {
        // Polls up to 300 times with 20 ms sleeps, which gives a condition about six seconds to
        // hold. Idling before each check lets posted UI work run first.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun show(fragment: BaseListFragment): Host {
        // setup takes the activity through create, start and resume, so its overlay container
        // exists before the fragment opens.
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        host.openFragment(fragment)
        shadowOf(Looper.getMainLooper()).idle()
        return host
    }

    private fun list(host: Host) = host.findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Rows that are not TileItems, such as header rows, are dropped, so only tile titles are
     * compared.
     */
    private fun titles(host: Host) = (list(host).adapter as ItemAdapter).let { a ->
        (0 until a.itemCount).mapNotNull { (a.getItem(it) as? TileItem)?.tile?.getTitle() }
    }

    private fun pickSort(host: Host, label: String) {
        host.findViewById<TextView>(R.id.sortButton).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // first throws if no item has the label, so a missing sort option fails the test.
        val item = (0 until menu.menu.size()).map { menu.menu.getItem(it) }.first { it.title == label }
        // Calls the fragment's menu listener directly, as a tap on the item would.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(item)
    }

    @Test
    fun collectionListPagesCachesResortsAndOpensArtist() {
        // With a page size of 2, the six expected albums need at least three page loads before the
        // full alphabetical list can appear.
        PagedLoader.pageSize = 2
        val host = show(FragmentCollectionList.MyArgs("Albums", "music", "alpha", supportSortChange = true).createFragment())
        val alpha = listOf("Blue Hours", "Dana's Favourites", "Lanterns", "Made For You", "Open Water", "Sunday Mix")
        waitFor { titles(host) == alpha }
        val context = RuntimeEnvironment.getApplication()
        // Looks the record up under the exact key this list is expected to cache its answer under,
        // and expects the stored JSON to include an album title.
        val cached = DbMain.DbTable.cache.toProvider().queryFirst(CacheRecord::class.java, context,
                QueryBuilder().where("key = ?", "collection_list_music_alpha_null_null_null_null"))
        assertTrue(cached.value!!.contains("Blue Hours"))
        // A tile from the list must also have been written to the tiles table.
        assertNotNull(DbMain.DbTable.tiles.toProvider().queryFirst(TfsTile::class.java, context, QueryBuilder().where("id = ?", 302L)))

        pickSort(host, "Popular")
        // The expected order comes from the stub's own popular sort, fetched directly, so the test
        // does not hard-code it.
        val popular = ApiClient.service().getCollectionList("music", 0, 20, "popular", null, null, null, null, null, 0, null, 1).blockingGet().data.map { it.getTitle() }
        waitFor { titles(host) == popular }
        assertEquals("Sort: Popular", host.findViewById<TextView>(R.id.sortButton).text.toString())

        // With a category and an artist set, the list shows a single album below a header row that
        // offers more by that artist.
        val artist = show(FragmentCollectionList.MyArgs("Albums", "music", "alpha", category_id = 201, artist_id = 100, artist_name = "Noa Lev").createFragment())
        waitFor { titles(artist) == listOf("Lanterns") }
        val header = list(artist).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("See more by Noa Lev", header.findViewById<TextView>(R.id.title).text.toString())
        // Tapping the header widens the list to two albums and brings the sort button into view.
        header.performClick()
        waitFor { titles(artist) == listOf("Blue Hours", "Lanterns") && artist.findViewById<TextView>(R.id.sortButton).isShown }
    }

    @Test
    fun contentListPlaysFromTappedPositionAndArgsSurviveParcel() {
        // showPlayAndShuffleButtons adds a header row, which holds the item count and the shuffle
        // button, above the collection's items.
        val host = show(FragmentContentItemList.MyArgs("Blue Hours", "music", "alpha", collectionId = 300, showPlayAndShuffleButtons = true).newFragment())
        waitFor { titles(host) == listOf("Blue Hours", "Morning Light") }
        val rows = list(host)
        // Row 0 is the header, so tiles start at adapter position 1.
        assertEquals("2 items", rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.count).text.toString())
        rows.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // Tapping adapter row 2, the second song, plays the whole list unshuffled from index 1, so
        // the header offset has been taken off.
        assertEquals(Triple(listOf("Blue Hours", "Morning Light"), false, 1), host.played)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.btnShuffle).performClick()
        // The shuffle button passes true as the shuffle flag.
        assertEquals(true, host.played!!.second)

        val podcast = show(FragmentContentItemList.MyArgs("Weekly Wonders", "podcast", "newest", collectionId = 310).newFragment())
        waitFor { titles(podcast).size == 3 }
        podcast.findViewById<TextView>(R.id.sortButton).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        // For a podcast collection, the sort menu must hold exactly these three options, in this
        // order.
        assertEquals(listOf("Newest", "Oldest", "Popular"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        val newest = titles(podcast)
        pickSort(podcast, "Oldest")
        // Switching to Oldest is expected to reverse the three episodes exactly.
        waitFor { titles(podcast) == newest.reversed() }

        // The round trip below compares with equals, so any field that is written but read back
        // differently fails the test.
        val args = FragmentContentItemList.MyArgs("t", "podcast", "oldest", 1, 2, 3, false, false, true, false, 4, true)
        val parcel = Parcel.obtain()
        args.writeToParcel(parcel, 0)
        // Rewinds the parcel so createFromParcel reads from the first byte written.
        parcel.setDataPosition(0)
        assertEquals(args, FragmentContentItemList.MyArgs.CREATOR.createFromParcel(parcel))
    }
}
