package app.tfs.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import api.ApiClient
import app.tfs.R
import app.tfs.activity.BaseActivity
import app.tfs.model.TfsProfile
import app.tfs.web.error.ApiError
import app.tfs.web.responses.LibraryCountsResponse
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import pages.PageItem
import settings.AppSettings
import ui.FragmentSoloSettings

/** The library tab: the saved counts from the API, entries opening the saved lists, and settings. */
class LibraryFragment : Fragment(), PageItem.Refreshable {

    private val disposables = CompositeDisposable()
    private var rows: LinearLayout? = null
    private var swipeRefresh: SwipeRefreshLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_section, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rows = view.findViewById(R.id.rows)
        swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).apply { setOnRefreshListener { refreshData() } }
        refreshData()
    }

    override fun onDestroyView() {
        disposables.clear()
        rows = null
        swipeRefresh = null
        super.onDestroyView()
    }

    override fun refreshData() {
        if (rows == null) return
        swipeRefresh?.isRefreshing = true
        disposables.add(ApiClient.service().getLibraryCounts()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showLibrary(it) }, { e ->
                swipeRefresh?.isRefreshing = false
                ApiError(e).handleAndShowDialog(this)
            }))
    }

    private fun showLibrary(response: LibraryCountsResponse) {
        val rows = rows ?: return
        swipeRefresh?.isRefreshing = false
        rows.removeAllViews()
        val counts = response.counts
        addEntry(rows, getString(R.string.library_summary, counts?.content ?: 0, counts?.collection ?: 0,
            counts?.artist ?: 0, counts?.playlist ?: 0, counts?.progress ?: 0), null)
        // One pair of entries per section the profile may use.
        val allowed = AppSettings.currentProfile.get()?.allowed
        for ((type, saved, collections) in TYPES) {
            if (allowed != null && !isAllowed(allowed, type)) continue
            addEntry(rows, getString(saved)) {
                open(FragmentContentItemList.MyArgs(getString(saved), type, SectionFragment.defaultSort(type), library = true,
                    showPlayAndShuffleButtons = true).newFragment())
            }
            addEntry(rows, getString(collections)) {
                open(FragmentCollectionList.MyArgs(getString(collections), type, library = true, supportSortChange = true).createFragment())
            }
        }
        addEntry(rows, getString(R.string.library_settings)) { open(FragmentSoloSettings()) }
    }

    private fun isAllowed(allowed: TfsProfile.ProfileAllowedMap, type: String): Boolean = when (type) {
        "music" -> allowed.music == true
        "video" -> allowed.video == true
        else -> allowed.podcast == true
    }

    private fun open(fragment: Fragment) {
        (activity as? BaseActivity)?.openFragment(fragment)
    }

    private fun addEntry(rows: LinearLayout, title: String, onClick: (() -> Unit)?) {
        val entry = layoutInflater.inflate(R.layout.item_library_entry, rows, false)
        entry.findViewById<TextView>(R.id.entryTitle).text = title
        if (onClick != null) entry.setOnClickListener { onClick() }
        rows.addView(entry)
    }

    companion object {
        private val TYPES = listOf(
            Triple("music", R.string.library_saved_music, R.string.library_collections_music),
            Triple("video", R.string.library_saved_video, R.string.library_collections_video),
            Triple("podcast", R.string.library_saved_podcast, R.string.library_collections_podcast))

        fun create(): Fragment = LibraryFragment()
    }
}
