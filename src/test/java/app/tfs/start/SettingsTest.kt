/*
 * Drives the settings screen end to end against ContentApiStub, a local server whose URL becomes
 * the base URL. Before each test the providers are created, and a stub user signs in through the
 * real API client with the token and profile stored. The offline activity then hosts the settings
 * fragment through open(). Tests click preferences, accept dialogs with confirm() and use waitFor,
 * because results arrive from background work. The stub is stopped after each test.
 */
package app.tfs.start

import android.app.AlertDialog
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.preference.Preference
import androidx.work.testing.WorkManagerTestInitHelper
import app.tfs.R
import app.tfs.activity.ActivityOfflineTooLong
import app.tfs.activity.ActivityStartup
import app.tfs.activity.ActivityWebView
import app.tfs.db.DbMain
import app.tfs.fragment.FragmentSoloSettingsInner
import app.tfs.fragment.FragmentSwitchProfile
import app.tfs.model.TfsTile
import api.ApiClient
import launcher.createProviders
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetwork
import query.QueryBuilder
import settings.AppSettings
import stub.ContentApiStub
import ui.FragmentSoloSettings

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val stub = ContentApiStub()
    private lateinit var base: String
    private lateinit var host: ActivityOfflineTooLong
    private lateinit var settings: FragmentSoloSettings

    @Before
    fun signInAndOpenSettings() {
        createProviders()
        base = stub.start()
        AppSettings.baseUrl.set(base)
        val login = ApiClient.service().login("dana@example.com", "secret1", null).blockingGet()
        AppSettings.authToken.set(login.token)
        AppSettings.currentProfile.set(login.profile)
        host = Robolectric.buildActivity(ActivityOfflineTooLong::class.java).setup().get()
    }

    @After
    fun stopStub() = stub.stop()

    /**
     * The outer fragment places the inner preference fragment in settingsContainer; the cast fails
     * the test if that child is not there right after replaceFragment.
     */
    private fun open(): FragmentSoloSettingsInner {
        settings = FragmentSoloSettings()
        host.replaceFragment(R.id.fragmentContainerViewOffline, settings)
        return settings.childFragmentManager.findFragmentById(R.id.settingsContainer) as FragmentSoloSettingsInner
    }

    /**
     * Each stored tile gets a random server id so that repeated calls do not share one, and it
     * belongs to the signed-in profile.
     */
    private fun store(type: String, status: String) = DbMain.DbTable.tiles.toProvider().save(host, TfsTile().apply {
        id = (Math.random() * 1e9).toLong(); this.type = type; content_type = "music"
        profile_id = AppSettings.currentProfile.get()!!.id; download_status = status
    })

    /**
     * Presses the positive button of the most recent AlertDialog; this is how the clearing and
     * logout confirmations are accepted.
     */
    private fun confirm() = ShadowAlertDialog.getLatestAlertDialog().let { (it as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() }

    @Test
    fun statsCountTheStoredTilesAndClearingEmptiesThem() {
        store("content", "complete"); store("content", "complete"); store("content", "pending")
        store("artist", "complete"); store("playlist", "complete")
        val inner = open()
        val stats = inner.findPreference<Preference>("stats")!!
        // Three songs, one of them pending, read as 2 Songs (1 in progress); startsWith leaves
        // room for further lines.
        waitFor { stats.summary.toString().startsWith("1 Artists\n0 Albums\n2 Songs (1 in progress)\n0 Podcasts\n1 Playlists") }

        inner.findPreference<Preference>("clear_all_downloads")!!.performClick()
        confirm()
        // Once cleared the in-progress note disappears, and the table is emptied of every type,
        // not only songs.
        waitFor { stats.summary.toString().startsWith("0 Artists\n0 Albums\n0 Songs\n") }
        assertTrue(DbMain.DbTable.tiles.toProvider().select(TfsTile::class.java, host, QueryBuilder()).isEmpty())
    }

    @Test
    fun switchProfileSignsInAgainAsTheChosenOneOnlyWithTheRightPassword() {
        AppSettings.loginName.set("dana@example.com")
        val inner = open()
        inner.findPreference<Preference>("switch_account")!!.performClick()
        waitFor { settings.childFragmentManager.findFragmentById(R.id.settingsContainer) is FragmentSwitchProfile }
        val list = settings.requireView().findViewById<ListView>(R.id.listProfiles)
        val password = settings.requireView().findViewById<EditText>(R.id.editPassword)
        password.setText("wrong")
        // Item 1 is the second profile in the list; with the wrong password the API error is shown
        // and the current profile stays as it was.
        shadowOf(list).performItemClick(1)
        waitFor { settings.requireView().findViewById<TextView>(R.id.textError).text.contains("credentials") }
        assertEquals("Dana", AppSettings.currentProfile.get()!!.name)
        password.setText("secret1")
        shadowOf(list).performItemClick(1)
        // Back on the list (its view made anew): the new profile, its own session, and the online row follows the network.
        waitFor { inner.view != null }
        assertEquals("Current profile: Kids", inner.findPreference<Preference>("switch_account")!!.summary.toString())
        // Library counts come back with zero content, which shows the new profile now has its own
        // session on the stub.
        assertEquals(0, ApiClient.service().getLibraryCounts().blockingGet().counts!!.content)
        // Clearing the active network and telling every registered callback, over a snapshot of
        // the callback set, that the network is lost makes the offline row switch its title.
        val cm = shadowOf(host.getSystemService(ConnectivityManager::class.java)).apply { setActiveNetworkInfo(null) }
        cm.networkCallbacks.toList().forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        waitFor { inner.findPreference<Preference>("offline")!!.title == host.getString(R.string.offline) }
    }

    @Test
    fun logoutReturnsToStartup() {
        open().findPreference<Preference>("logout")!!.performClick()
        confirm()
        waitFor { AppSettings.authToken.get() == null }
        // The start is made from the application context, so the application's shadow records it,
        // not the host's.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ActivityStartup::class.java.name, next.component!!.className)
        assertNull(AppSettings.currentProfile.get())
    }

    @Test
    fun updateDownloadsRefreshesTheDownloadedPlaylistAndKeepsItsDownloadFields() {
        // A test WorkManager is set up before the click so that any work the update enqueues can
        // run in the test.
        WorkManagerTestInitHelper.initializeTestWorkManager(host)
        val tiles = DbMain.DbTable.tiles.toProvider()
        // Playlist 700 is stored as downloaded under profile 11 with an old title, and the stub
        // returns it renamed.
        tiles.save(host, TfsTile().apply { id = 700; type = "playlist"; title = "Old name"; profile_id = 11; download_status = "complete"; download_date = "2024-06-01" })
        open().findPreference<Preference>("update_downloads")!!.performClick()
        // Looks up by server id, not by the _id row id.
        val byId = { id: Long -> tiles.queryFirst(TfsTile::class.java, host, QueryBuilder().where("id = ?", id)) }
        waitFor { byId(700)?.title == "Sunday Mix" }
        // Download status and date survive the refresh, and the playlist's item 402 is stored too.
        assertEquals(listOf("complete", "2024-06-01"), byId(700).let { listOf(it.download_status, it.download_date) })
        assertEquals("Harbor Lights", byId(402)?.title)
    }

    @Test
    fun controlCenterOpensTheWebViewWithTheStubsUrl() {
        open().findPreference<Preference>("control_center")!!.performClick()
        // peek leaves the intent in place for nextStartedActivity below.
        waitFor { shadowOf(host).peekNextStartedActivity() != null }
        val next = shadowOf(host).nextStartedActivity
        assertEquals(ActivityWebView::class.java.name, next.component!!.className)
        assertTrue(next.getStringExtra("url")!!.startsWith(base + "control-center/page"))
    }
}
