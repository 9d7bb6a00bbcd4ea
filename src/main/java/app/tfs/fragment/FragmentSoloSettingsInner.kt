/*
 * Builds a preference screen that shows the account, download counts, free storage, online status
 * and device details. Taps on its rows start account switching, logout, clearing or cancelling
 * downloads, a background content update, the Control Center, or the system Bluetooth and Wi-Fi
 * settings. Service and network calls run through RxJava on the io scheduler and deliver results
 * on the main thread. Each of those subscriptions goes through addDisposable, so onDestroy can
 * dispose them, and each shows the host activity's progress indicator while it is in flight.
 * Download counts use coroutines instead: updateStats runs once at creation and then every five
 * seconds, queries on Dispatchers.IO, and writes the summaries back on Main.
 */
package app.tfs.fragment

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import app.tfs.MyApp
import app.tfs.R
import app.tfs.activity.BaseActivity
import app.tfs.db.DbMain
import app.tfs.web.error.ApiError
import app.tfs.web.responses.ControlCenterResponse
import app.tfs.web.responses.ProfilesForLoginResponse
import api.ApiClient
import common.OfflineManager
import common.SoloDeviceManager
import common.Status
import common.StorageInfo
import common.StringTemplate
import common.SystemArchive
import config.TransitionConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import settings.AppSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.ErrorReporter
import query.QueryBuilder
import rx.DisposableUtils
import rx.SimpleObserver
import ui.FragmentSoloSettings
import update.UpdateWorker
import version.AppVersion
import java.util.Locale

/**
 * Settings screen for the account, download statistics, connectivity and device details. It
 * assumes its host activity is an BaseActivity and its parent fragment is a FragmentSoloSettings,
 * since the casts below throw otherwise.
 */
class FragmentSoloSettingsInner : PreferenceFragmentCompat() {

    /**
     * Holds every subscription made here so onDestroy can dispose them together. It is created
     * lazily in addDisposable.
     */
    private var disposables : CompositeDisposable? = null

    /**
     * Runs once per fragment instance, so the timer loop, the Status subscription and the Solo
     * rows below are set up only once, even when the view is recreated.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.solo_preferences, rootKey)

        // Fills the offline row at creation. After that, the Status observer below refreshes it on
        // each connectivity change.
        lifecycleScope.launch {
            updateOfflineStatus()
        }

        // Load initial stats immediately
        updateStats()

        // Update stats every 5 seconds
        lifecycleScope.launch {
            // The loop stops only when lifecycleScope is cancelled, which ties it to the fragment
            // and not its view. Each tick launches its own query coroutine through updateStats, so
            // a query slower than five seconds can overlap the next one.
            while (true) {
                delay(5000)
                updateStats()
            }
        }

        // The subscription is registered through addDisposable in onSubscribe, so onDestroy
        // disposes it.
        Status.online.observable.observeOn(AndroidSchedulers.mainThread()).subscribe(object : SimpleObserver<Boolean>() {
            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

            // The emitted value is not used, because updateOfflineStatus reads
            // Status.online.isOnline() itself.
            override fun onNext(connected: Boolean) {
                updateOfflineStatus()
            }
        })

        // Solo builds only. Negative orders sort these rows ahead of rows with higher order in the
        // about group, with the serial number (-4) placed above the device name (-3).
        if (TransitionConfig.IS_SOLO) {
            val category : PreferenceGroup? = preferenceScreen.findPreference("about")

            val solo_serial = SoloDeviceManager.GetSerialNumber()
            // The serial row is skipped when no serial number is returned. The device-name row
            // needs only the group to exist.
            if (solo_serial != null && category != null) {
                val preference = Preference(requireContext()).apply {
                    title = "Device Serial Number"
                    summary = solo_serial
                    order = -4
                }
                category.addPreference(preference)
            }
            if (category != null) {
                val preference = Preference(requireContext()).apply {
                    title = getString(R.string.device_name)
                    summary = SoloDeviceManager.getSoloDeviceName()
                    order = -3
                }
                category.addPreference(preference)
            }
        }
    }

    /**
     * Disposes every tracked subscription when the fragment goes, not with its view, since
     * onCreatePreferences subscribes only once. Any later addDisposable call starts a new holder.
     */
    override fun onDestroy() {
        DisposableUtils.dispose(disposables)
        super.onDestroy()
    }

    /**
     * Always returns true and never calls super, so the base class's click handling never runs for
     * any row, including rows whose key matches no branch.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        @Suppress("DIFFERENT_NAMES_FOR_THE_SAME_PARAMETER_IN_SUPERTYPES")
        when (preference.key) {
            "switch_account" -> switchAccount()
            "clear_all_downloads" -> clearAllDownloads(false)
            "debug_browse_files",
            "debug_view_screen_metrics" -> {
                // No action for these keys
            }
            "ble" -> activity?.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
            "wifi" -> activity?.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            "update_downloads" -> updateDownloads()
            "cancel_pending_downloads" -> cancelPendingDownloads(false)
            "control_center" -> openControlCenter()
            "logout" -> confirmLogout()
        }
        return true
    }

    /**
     * Set once an update has been observed running, so the toast appears only on a
     * running-to-stopped change and not on the first stopped value the observer receives.
     */
    private var updatesInProgress = false

    /**
     * Runs for each new view, while onCreatePreferences runs only once per fragment.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With each new view, so the rows follow a profile switch made on a page shown over this one.
        updateAccountSummaries()

        // Observe update status
        UpdateWorker.isUpdating.observe(viewLifecycleOwner) { isUpdating ->
            val updatePref = findPreference<Preference>("update_downloads")
            // A null value counts as not updating, so the row is enabled.
            if (isUpdating == true) {
                updatePref?.isEnabled = false
                updatePref?.setSummary(R.string.updates_in_progress_summary)
                updatesInProgress = true
            } else {
                updatePref?.isEnabled = true
                updatePref?.setSummary(R.string.update_downloads_summary)

                // If we were updating and now stopped, show toast
                if (updatesInProgress) {
                    // The flag is cleared after the toast, so a later stopped value with no run in
                    // between shows nothing.
                    Toast.makeText(context, "Updates complete", Toast.LENGTH_SHORT).show()
                    updatesInProgress = false
                }
            }
        }
    }

    /**
     * Clear all downloads
     */
    private fun clearAllDownloads(confirmed: Boolean) {
        // Confirm-then-act: the first call only shows the dialog, and OK calls this method again
        // with confirmed true. Cancel does nothing.
        if (!confirmed) {
            AlertDialog.Builder(requireContext()).setTitle(R.string.clear_all_downloads_title).setMessage(R.string.clear_all_downloads_msg).setPositiveButton(android.R.string.ok) { _, _ -> clearAllDownloads(true) }.setNegativeButton(android.R.string.cancel, null).show()
        } else {
            // Stats are refreshed on both completion and error, so the counts show whatever was
            // actually removed.
            MyApp.getServiceLocator(requireContext()).clearAllDownloads().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : CompletableObserver {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    (activity as BaseActivity).showProgress(true)
                }

                override fun onComplete() {
                    (activity as BaseActivity).showProgress(false)
                    updateStats()
                }

                override fun onError(e: Throwable) {
                    (activity as BaseActivity).showProgress(false)
                    ApiError(e).forOnline(false)
                        .handleAndShowDialog(parentFragment as FragmentSoloSettings)
                    updateStats()
                }
            })
        }
    }

    /**
     * Cancel pending downloads
     */
    private fun cancelPendingDownloads(confirmed: Boolean) {
        // Same confirm-then-act flow as clearAllDownloads, with the same progress and error
        // handling.
        if (!confirmed) {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.cancel_pending_downloads_title)
                .setMessage(R.string.cancel_pending_downloads_msg)
                .setPositiveButton(android.R.string.ok) { _, _ -> cancelPendingDownloads(true) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        } else {
            // Runs on the io scheduler, and its result is handled on the main thread, where the
            // progress indicator and the preferences are touched.
            MyApp
                .getServiceLocator(requireContext())
                .cancelAllPendingDownloads()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    object : CompletableObserver {
                        override fun onSubscribe(d: Disposable) {
                            addDisposable(d)
                            (activity as BaseActivity).showProgress(true)
                        }

                        override fun onComplete() {
                            (activity as BaseActivity).showProgress(false)
                            updateStats()
                        }

                        override fun onError(e: Throwable) {
                            (activity as BaseActivity).showProgress(false)
                            ApiError(e).forOnline(false)
                                .handleAndShowDialog(parentFragment as FragmentSoloSettings)
                            updateStats()
                        }
                    }
                )
        }
    }

    @Suppress("DEPRECATION")
    private fun updateDownloads() {
        // Starts an update only when the value is false. The !! needs isUpdating to already hold a
        // value. The observer in onViewCreated also disables the row while an update runs.
        if (!UpdateWorker.isUpdating.value!!) {
            UpdateWorker.updateContentInBackground(requireContext())
        }
    }

    /**
     * Open the Control Center
     */
    private fun openControlCenter() {
        // With no archive activity class, the tap does nothing and no request is made.
        if (SystemArchive.getActivityClass() == null) {
            return
        }
        // Fetches the config and opens the archive activity, passing the response's url as the
        // "url" extra.
        ApiClient.service().getConfig().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<ControlCenterResponse> {
            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
                (activity as BaseActivity).showProgress(true)
            }

            override fun onSuccess(response: ControlCenterResponse) {
                (activity as BaseActivity).showProgress(false)
                ErrorReporter.log(
                    TAG,
                    "Got response: ${response.url}"
                )
                // requireActivity throws if the fragment is no longer attached when the response
                // arrives.
                val context: Context = requireActivity()
                val intent = Intent(activity, SystemArchive.getActivityClass())
                intent.putExtra("url", response.url)
                context.startActivity(intent)
            }

            override fun onError(e: Throwable) {
                (activity as BaseActivity).showProgress(false)
                // Errors appear as a dialog through the parent FragmentSoloSettings, so that cast
                // must hold.
                ApiError(e).handleAndShowDialog(parentFragment as FragmentSoloSettings)
            }
        })
    }

    /**
     * Whether a system archive activity is available, which the Control Center needs
     */
    private val isControlCenterAvailable: Boolean
        get() {
            val systemArchiveActivity = SystemArchive.getActivityClass()
            return systemArchiveActivity != null
        }

    /**
     * Confirm with the user that they want to log out
     */
    private fun confirmLogout() {
        // Only the positive button logs out. Cancel just closes the dialog.
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.solo_logout_message)
            .setTitle(R.string.log_out_q)
            .setPositiveButton(R.string.log_out) { _, _ -> onLogoutConfirmed() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Log out
     */
    private fun onLogoutConfirmed() {
        // MainScope is not tied to this fragment's lifecycle, so leaving the screen does not
        // cancel the logout coroutine. requireContext is still read inside it.
        MainScope().launch {
            MyApp.getServiceLocator(requireContext()).logout(this@FragmentSoloSettingsInner)
        }
    }

    /**
     * Switch to a different profile
     */
    private fun switchAccount() {
        // Fetches the profiles available for login. On success, the parent shows
        // FragmentSwitchProfile with that response and the stored login name.
        ApiClient.service().getProfilesForLogin().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<ProfilesForLoginResponse> {
            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
                (activity as BaseActivity).showProgress(true)
            }

            override fun onSuccess(response: ProfilesForLoginResponse) {
                (activity as BaseActivity).showProgress(false)
                (parentFragment as FragmentSoloSettings).showFragment(
                    FragmentSwitchProfile.newInstance(response, AppSettings.loginName.get())
                )
            }

            override fun onError(e: Throwable) {
                (activity as BaseActivity).showProgress(false)
                ApiError(e).handleAndShowDialog(parentFragment as FragmentSoloSettings)
            }
        })
    }

    /**
     * Shows the logged-in user and the profile in use
     */
    fun updateAccountSummaries() {
        // Either row may be missing from the XML, so every use is null-safe.
        val details : Preference? = findPreference("logout")
        val switchAccount : Preference? = findPreference("switch_account")

        // The name falls back from username, to the current profile's name, to an empty string.
        // For example, with no username and a profile named Kitchen, the row reads as logged in as
        // Kitchen.
        val username = AppSettings.username.get() ?: AppSettings.currentProfile.get()?.name ?: ""

        details?.summary = StringTemplate(requireContext(), R.string.logged_in_as_x).put("X", username).format()
        if (switchAccount != null) {
            switchAccount.summary = StringTemplate(requireContext(), R.string.current_profile_x).put("X", AppSettings.currentProfile.get()?.name ?: "").format()
        }

        // The Control Center entry is kept only outside Solo and Family Player builds when it is available
        if (TransitionConfig.IS_SOLO || TransitionConfig.IS_FAMILY_PLAYER || !isControlCenterAvailable) {
            // After the first removal, findPreference returns null, so later calls from
            // onViewCreated leave the group unchanged.
            val category : PreferenceGroup? = preferenceScreen.findPreference("account_section")
            val control_center = category?.findPreference<Preference>("control_center")
            if (control_center != null) {
                category.removePreference(control_center)
            }
        }
    }

    /**
     * A mutable holder that loadDownloadCounts fills on the IO thread, then passes field by field
     * to updateStatsSummary on Main.
     */
    private inner class DownloadCounts {
        var contentComplete: Int = 0
        var playlists: Int = 0
        var artists: Int = 0
        var collections: Int = 0
        var podcastsComplete: Int = 0
        var contentInProgress: Int = 0
        var podcastsInProgress: Int = 0
    }

    /**
     * Makes the blank placeholders appear only on the first call, so later five-second refreshes
     * keep the last real counts until new ones arrive.
     */
    private var placeholdersShown = false

    /**
     * Called at creation, by the five-second loop, and after clearing or cancelling downloads. The
     * version row is rewritten on every call.
     */
    fun updateStats() {
        // Immediately show placeholders on first load
        val statsPref = findPreference<Preference>("stats")
        val spaceLeftPref = findPreference<Preference>("spaceleft")
        val versionPref = findPreference<Preference>("version")

        versionPref?.summary = "${AppVersion.versionString}\n\n\n\n\n"

        if (!placeholdersShown) {
            // Four blank lines, as many as the final stats text has when the podcast line is
            // hidden.
            statsPref?.summary = " \n\n\n"
            spaceLeftPref?.summary = " "
            placeholdersShown = true
        }

        // Now load actual data in background - query before updating UI
        lifecycleScope.launch {
            // The database queries run off the main thread. loadDownloadCounts switches back to
            // Main itself before touching the preferences.
            withContext(Dispatchers.IO) {
                loadDownloadCounts(statsPref, spaceLeftPref)
            }
        }
    }

    /**
     * With no current profile, profile_id falls back to -1L, and every count is taken for that id.
     */
    private suspend fun loadDownloadCounts(statsPref: Preference?, spaceLeftPref: Preference?) {
        val profile = AppSettings.currentProfile.get()
        val profile_id = profile?.id ?: -1L

        val db = DbMain.instance.getDatabase()
        val dc = DownloadCounts()

        // Artists, collections and playlists count rows with count(_id). Content and podcasts use
        // count(DISTINCT id), so an item stored in several tile rows is counted once.
        dc.artists = QueryBuilder()
            .select("count(_id)")
            .from("tiles")
            .where("profile_id = ?", profile_id)
            .where("type = ?", "artist")
            .where("download_status = ?", "complete")
            .queryInt(db)

        // Outside music-only and Solo builds, content is limited to content_type music. This keeps
        // podcast items, which are counted separately below, out of the songs count.
        dc.contentComplete = QueryBuilder()
            .select("count(DISTINCT id)")
            .from("tiles")
            .where("profile_id = ?", profile_id)
            .where("type = ?", "content")
            .where("download_status = ?", "complete")
            .apply { if (!TransitionConfig.IS_MUSIC_ONLY && !TransitionConfig.IS_SOLO) where("content_type = ?", "music") }
            .queryInt(db)

        dc.podcastsComplete = QueryBuilder()
            .select("count(DISTINCT id)")
            .from("tiles")
            .where("profile_id = ?", profile_id)
            .where("content_type = ?", "podcast")
            .where("download_status = ?", "complete")
            .where("type = ?", "content")
            .queryInt(db)

        // In progress means any status other than complete. By SQL comparison rules, a row whose
        // download_status is NULL matches neither this query nor the complete one.
        dc.contentInProgress = QueryBuilder()
            .select("count(DISTINCT id)")
            .from("tiles")
            .where("profile_id = ?", profile_id)
            .where("type = ?", "content")
            .where("download_status != ?", "complete")
            .apply { if (!TransitionConfig.IS_MUSIC_ONLY && !TransitionConfig.IS_SOLO) where("content_type = ?", "music") }
            .queryInt(db)

        dc.podcastsInProgress = QueryBuilder()
            .select("count(DISTINCT id)")
            .from("tiles")
            .where("profile_id = ?", profile_id)
            .where("content_type = ?", "podcast")
            .where("download_status != ?", "complete")
            .where("type = ?", "content")
            .queryInt(db)

        // Collections get the same music-only filter as content outside music-only and Solo
        // builds. Artists and playlists are never filtered by content type.
        dc.collections = QueryBuilder()
            .select("count(_id)")
            .from("tiles")
            .where("profile_id = ?", profile_id)
            .where("type = ?", "collection")
            .where("download_status = ?", "complete")
            .apply { if (!TransitionConfig.IS_MUSIC_ONLY && !TransitionConfig.IS_SOLO) where("content_type = ?", "music") }
            .queryInt(db)

        dc.playlists = QueryBuilder()
            .select("count(_id)")
            .from("tiles")
            .where("profile_id = ?", profile_id)
            .where("type = ?", "playlist")
            .where("download_status = ?", "complete")
            .queryInt(db)

        // Switch to Main thread only when updating UI
        withContext(Dispatchers.Main) {
            // Back on the main thread, because updateStatsSummary sets preference summaries and
            // reads string resources.
            updateStatsSummary(statsPref, spaceLeftPref, dc.contentComplete, dc.podcastsComplete, dc.podcastsInProgress, dc.contentInProgress, dc.collections, dc.artists, dc.playlists)
        }
    }


    private suspend fun updateStatsSummary(statsPref: Preference?, spaceLeftPref: Preference?, contentComplete: Int, podcastsComplete: Int,
                                   podcastsInProgress: Int, contentInProgress: Int, collections: Int, artists: Int, playlists: Int) {
        val artistsString = getString(R.string.artists)
        val albumsString = getString(R.string.albums)
        var songsString = getString(R.string.songs)
        val playlistString = getString(R.string.playlists)
        var podsString = getString(R.string.podcasts)
        val inProgressString = getString(R.string.in_progress)

        // In-progress counts are added to the labels only when positive. For example, 5 pending
        // songs make the label the songs string followed by "(5 " plus the in-progress string and
        // ")".
        if (contentInProgress > 0) {
            songsString = "$songsString ($contentInProgress $inProgressString)"
        }
        if (podcastsInProgress > 0) {
            podsString = "$podsString ($podcastsInProgress $inProgressString)"
        }

        // The podcast line is left out in music-only and Solo builds, the same builds where
        // content is not filtered to music. Otherwise podcast items would show up in both lines.
        val podcastStr = if (TransitionConfig.IS_MUSIC_ONLY || TransitionConfig.IS_SOLO) {
            ""
        } else {
            "\n" + podcastsComplete + " " + podsString
        }

        // The lines are, in order: artists, albums, songs, the optional podcasts line, then
        // playlists. Each line is the count followed by its label.
        statsPref?.summary =
             (artists.toString() + " " + artistsString) + "\n" +
             (collections.toString() + " " + albumsString) + "\n" +
             (contentComplete.toString() + " " + songsString) + podcastStr +
             "\n" + (playlists.toString() + " " + playlistString)

        // Free megabytes are divided by 1000 and shown to one decimal using Locale.US, so the
        // separator is always a dot. For example, 15360 MB shows as 15.4.
        if (spaceLeftPref != null) {
            spaceLeftPref.summary = StringTemplate(requireContext(), R.string.x_gb_free).put("X",
                String.format(Locale.US, "%.1f", StorageInfo.getFreeMegabytes().toFloat() / 1000)).format()
        }
    }

    /**
     * The title follows the current online state. The days-remaining summary is shown whether
     * online or offline.
     */
    private fun updateOfflineStatus() {
        val offlinePref : Preference? = findPreference("offline")
        if (Status.online.isOnline()) {
            offlinePref?.title = getString(R.string.online)
        } else {
            offlinePref?.title = getString(R.string.offline)
        }
        offlinePref?.summary = StringTemplate(
            requireContext(),
            R.string.you_have_x_offline_days_remaining
        )
            .put("X", OfflineManager.getDaysRemaining().toString())
            .format()
    }

    /**
     * A new holder is created when none exists or the previous one was disposed in onDestroy,
     * so subscriptions made after that are still tracked.
     */
    fun addDisposable(d: Disposable) {
        // Copying the property to a local variable lets Kotlin smart-cast it to non-null after the
        // check, which it cannot do on a mutable property.
        var disposables = this.disposables
        if (disposables == null || disposables.isDisposed) {
            disposables = CompositeDisposable()
            this.disposables = disposables
        }
        disposables.add(d)
    }


    companion object {
        /**
         * Used as the tag when logging the Control Center response.
         */
        private const val TAG = "FragmentSoloSettingsInner"
    }
}
