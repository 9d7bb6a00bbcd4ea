/*
 * Fills the library page. request fetches the saved counts. show adds a summary row, then two rows
 * for each content type the current profile allows (saved items and saved collections), then a
 * settings row. Every row except the summary opens another fragment through openFragment when
 * tapped.
 */
package app.tfs.fragment

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import api.ApiClient
import app.tfs.R
import app.tfs.model.TfsProfile
import app.tfs.web.responses.LibraryCountsResponse
import io.reactivex.rxjava3.core.Single
import settings.AppSettings
import ui.FragmentSoloSettings

/** The library tab: the saved counts from the API, entries opening the saved lists, and settings. */
class LibraryFragment : RowsPage<LibraryCountsResponse>() {

    override fun request(): Single<LibraryCountsResponse> = ApiClient.service().getLibraryCounts()

    override fun show(rows: LinearLayout, response: LibraryCountsResponse) {
        // Counts missing from the answer appear as 0 in the summary text.
        val counts = response.counts
        addEntry(rows, getString(R.string.library_summary, counts?.content ?: 0, counts?.collection ?: 0,
            counts?.artist ?: 0, counts?.playlist ?: 0, counts?.progress ?: 0), null)
        // One pair of entries per section the profile may use.
        val allowed = AppSettings.currentProfile.get()?.allowed
        for ((type, saved, collections) in TYPES) {
            // With no current profile, or no allowed map, every type is listed. Otherwise a type
            // is skipped unless its flag is true.
            if (allowed != null && !isAllowed(allowed, type)) continue
            addEntry(rows, getString(saved)) {
                openFragment(FragmentContentItemList.MyArgs(getString(saved), type, SectionFragment.defaultSort(type), library = true,
                    showPlayAndShuffleButtons = true).newFragment())
            }
            addEntry(rows, getString(collections)) {
                openFragment(FragmentCollectionList.MyArgs(getString(collections), type, "popular", library = true, supportSortChange = true).createFragment())
            }
        }
        addEntry(rows, getString(R.string.library_settings)) { openFragment(FragmentSoloSettings()) }
    }

    /**
     * Any type other than "music" or "video" falls to the podcast flag. A null flag counts as not
     * allowed.
     */
    private fun isAllowed(allowed: TfsProfile.ProfileAllowedMap, type: String): Boolean = when (type) {
        "music" -> allowed.music == true
        "video" -> allowed.video == true
        else -> allowed.podcast == true
    }

    private fun addEntry(rows: LinearLayout, title: String, onClick: (() -> Unit)?) {
        val entry = layoutInflater.inflate(R.layout.item_library_entry, rows, false)
        entry.findViewById<TextView>(R.id.entryTitle).text = title
        // A null onClick leaves the entry with no click listener, as for the summary row.
        if (onClick != null) entry.setOnClickListener { onClick() }
        rows.addView(entry)
    }

    companion object {
        /**
         * Each triple is a content type, its saved-items title and its collections title. The list
         * order is the order of the rows on the page.
         */
        private val TYPES = listOf(
            Triple("music", R.string.library_saved_music, R.string.library_collections_music),
            Triple("video", R.string.library_saved_video, R.string.library_collections_video),
            Triple("podcast", R.string.library_saved_podcast, R.string.library_collections_podcast))

        fun create(): Fragment = LibraryFragment()
    }
}
