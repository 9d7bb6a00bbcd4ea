/*
 * Exercises the main activity's player bottom sheet against a stub API and a media service bound
 * in-process. setUp stores the login through the auth manager, creates the service, and registers
 * its binder for the media session intent so the activity's connection reaches it, then builds the
 * activity. The helpers wait on player state while advancing the main looper's clock, start a list
 * paused, read which drawable an icon came from, and send raw touches. The tests cover the
 * collapsed and expanded sheet, seeking, lyrics, the queue, podcast speed and closing, logged and
 * resumed positions, full-screen video and the offline warning.
 */
package app.tfs.fragment

import android.content.ComponentName
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.session.MediaSessionService
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import api.ApiClient
import app.tfs.MyApp
import adapter.ItemAdapter
import app.tfs.R
import items.TileItem
import app.tfs.activity.ActivityMain
import app.tfs.activity.ActivityVideoPlayer2
import app.tfs.db.DbMain
import app.tfs.media.AppMediaService
import app.tfs.model.TfsStreamLog
import app.tfs.model.TfsTile
import app.tfs.model.TfsTilePosition
import app.tfs.widget.ScrollViewLyrics
import app.tfs.workers.StreamLogsUploadWorker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.slider.Slider
import kotlinx.coroutines.runBlocking
import launcher.createProviders
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import player.MediaActions
import query.QueryBuilder
import settings.AppSettings
import stub.ContentApiStub
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class NowPlayingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val stub = ContentApiStub()
    /**
     * Kept as a field so that tearDown can destroy the service that setUp created.
     */
    private val serviceController = Robolectric.buildService(AppMediaService::class.java)
    private lateinit var host: ActivityMain

    @Before
    fun setUp() {
        createProviders()
        AppSettings.baseUrl.set(stub.start())
        val login = ApiClient.service().login("dana@example.com", "secret1", null).blockingGet()
        // The token, device id, profile and offline limit from the login answer are stored
        // together through the auth manager.
        MyApp.getServiceLocator(app).authManager.store(login.token, login.device_id, login.profile, login.max_offline_days, System.currentTimeMillis())
        val service = serviceController.create().get()
        val intent = Intent(MediaSessionService.SERVICE_INTERFACE).setClassName(app.packageName, AppMediaService::class.java.name)
        // Registers the created service's own binder as the answer to a bindService call for the
        // session intent, so the activity's connection reaches this instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, AppMediaService::class.java), service.onBind(intent))
        host = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
    }

    @After
    fun tearDown() {
        serviceController.destroy()
        stub.stop()
    }

    /**
     * A getter, so each use reads the current active player. The !! fails the test if there is
     * none.
     */
    private val player get() = MyApp.get(app).activePlayer!!

    private fun <T : View> v(id: Int): T = host.findViewById(id)

    private fun text(id: Int) = v<TextView>(id).text.toString()

    private fun tiles(type: String) = ApiClient.service().getContentItems(type, 1, 10, "oldest", null, null, null, null, null, null, 0, null).blockingGet().data

    /**
     * Checks first, then advances the main looper's clock by 20 ms, for up to 300 rounds. The
     * sleep gives work off the main thread real time to run. On timeout, the message adds the
     * current title, the playback state and the position.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(300) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        throw AssertionError("timed out: $what; " + player.currentMediaItem?.mediaMetadata?.title + " " + player.playbackState + " " + player.currentPosition)
    }

    /** Plays [list] and taps pause at once (the stub's songs last 3 s), so the sheet is checked on a still player. */
    private fun playPaused(list: List<TfsTile>) {
        host.playItems(ArrayList(list), true, false, false, false, 0)
        // The call above starts playback, so one click on the mini player's button leaves the
        // player paused.
        v<View>(R.id.btnMiniPlayPause).performClick()
        // Ready with playWhenReady false means the media is loaded but held still.
        waitFor("ready") { player.playbackState == Player.STATE_READY && !player.playWhenReady }
    }

    /**
     * createdFromResId tells which drawable resource the button shows, so the play and pause icons
     * can be compared by id.
     */
    private fun icon(id: Int) = shadowOf(v<ImageButton>(id).drawable).createdFromResId

    private fun touch(view: View, action: Int, x: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, view.height / 2f, 0))

    @Test
    fun sheetShowsPlaysSeeksQueueAndLyrics() {
        val sheet = BottomSheetBehavior.from(host.getBottomSheet())
        // Nothing plays yet, so the sheet starts hidden.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.state)
        val music = tiles("music")
        // Picks each song by title from the stub's list, which fixes the queue order no matter how
        // the stub sorts.
        val songs = listOf("Morning Light", "Blue Hours", "Harbor Lights").map { t -> music.first { it.getTitle() == t } }
        playPaused(songs)
        waitFor("title") { text(R.id.tvMiniPlayerSongName) == "Morning Light" && sheet.state == BottomSheetBehavior.STATE_COLLAPSED }
        assertEquals("Morning Light", text(R.id.tvSongName))
        // The up-next label names the second queued song.
        assertEquals("Blue Hours", text(R.id.tvUpNextSongName))
        assertEquals(R.drawable.round_play_arrow_24, icon(R.id.btnMiniPlayPause))
        // The collapsed sheet peeks its mini player above the bottom bar, which is drawn over the sheet.
        val bars = v<View>(R.id.navView).parent as View
        assertEquals(host.getBottomSheet().top + app.resources.getDimensionPixelSize(R.dimen.miniplayer_height), bars.top)
        // A higher child index means the bar container is drawn after the sheet, and so over it.
        assertTrue((bars.parent as ViewGroup).indexOfChild(bars) > (bars.parent as ViewGroup).indexOfChild(host.getBottomSheet()))
        // The page keeps its last rows above the mini player.
        assertEquals(app.resources.getDimensionPixelSize(R.dimen.miniplayer_height), host.findViewById<View>(R.id.mainPageContent).paddingBottom)

        // Seek: the position follows only when the thumb is let go.
        v<View>(R.id.btnExpand).performClick()
        waitFor("expanded") { sheet.state == BottomSheetBehavior.STATE_EXPANDED }
        val seekbar = v<Slider>(R.id.seekbar)
        // A range above 2500 on an enabled slider shows that a real duration has been applied.
        waitFor("duration") { seekbar.isEnabled && seekbar.valueTo > 2500f }
        val before = player.currentPosition
        touch(seekbar, MotionEvent.ACTION_DOWN, seekbar.width / 2f)
        touch(seekbar, MotionEvent.ACTION_MOVE, seekbar.width * 0.7f)
        // Reads where the drag put the slider. While the thumb is still held, the position must
        // not move, even after 300 ms of looper time.
        val target = seekbar.value.toLong()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(before, player.currentPosition)
        touch(seekbar, MotionEvent.ACTION_UP, seekbar.width * 0.7f)
        // The 100 ms window on each side allows small differences between the slider value and the
        // player's position.
        waitFor("seeked to $target") { player.currentPosition in target - 100..target + 100 }

        // Lyrics: the line sung at the position is the highlighted one.
        v<View>(R.id.btnLyrics).performClick()
        val lines = v<ViewGroup>(R.id.recyclerViewLyrics)
        // A bold typeface marks the highlighted line, and each child of the lyrics list is a
        // TextView.
        fun bold() = (0 until lines.childCount).map { lines.getChildAt(it) as TextView }.filter { it.typeface?.style == Typeface.BOLD }.map { it.text.toString() }
        // Which line is expected depends on where the drag landed: past 2500 ms, one line, and
        // before it, the other.
        waitFor("lyric at $target") { bold() == listOf(if (target > 2500) "Say my name in the morning" else "Coffee on the stair") }
        assertEquals(View.VISIBLE, v<View>(R.id.rvLyrics).visibility)
        // A mouse-wheel scroll is the user's too, so following pauses.
        val lyrics = v<ScrollViewLyrics>(R.id.rvLyrics)
        lyrics.dispatchGenericMotionEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_SCROLL, 5f, 5f, 0).apply { source = InputDevice.SOURCE_MOUSE })
        // A positive lastUserScroll shows that the wheel event was taken as a user scroll.
        assertTrue(lyrics.lastUserScroll > 0)

        // Play and pause from the expanded player.
        v<View>(R.id.btnPlayPause).performClick()
        // The mini player's icon has to follow the expanded button, so both views track the same
        // player state.
        waitFor("playing") { player.playWhenReady && icon(R.id.btnMiniPlayPause) == R.drawable.round_pause_24 }
        v<View>(R.id.btnPlayPause).performClick()
        waitFor("paused") { !player.playWhenReady && icon(R.id.btnMiniPlayPause) == R.drawable.round_play_arrow_24 }

        // Queue: the queued songs; a tapped row plays.
        v<View>(R.id.btnQueue).performClick()
        val queue = v<RecyclerView>(R.id.rvQueue)
        // Searches only laid-out children, so a row must be on screen to be found and tapped.
        fun row(title: String) = (0 until queue.childCount).map { queue.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.title)?.text == title }
        waitFor("queue") { queue.visibility == View.VISIBLE && row("Harbor Lights") != null }
        // Autoplay offers the songs that are not queued, below the queue.
        val queued = { (0 until queue.adapter!!.itemCount).mapNotNull { ((queue.adapter as ItemAdapter).getItem(it) as? TileItem)?.tile?.getTitle() } }
        waitFor("autoplay rows") { queued().containsAll(listOf("Anchors", "Lanterns")) }
        row("Harbor Lights")!!.performClick()
        waitFor("tapped row plays") { text(R.id.tvSongName) == "Harbor Lights" && player.playWhenReady }
    }

    @Test
    fun podcastControlsSpeedAndClose() {
        playPaused(listOf(tiles("podcast")[0]))
        val speed = v<View>(R.id.btnSpeed)
        // The visible speed button, together with the hidden shuffle button, marks the podcast
        // control set.
        waitFor("podcast controls") { speed.visibility == View.VISIBLE }
        assertEquals(View.GONE, v<View>(R.id.btnShuffle).visibility)
        speed.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The speed choices are rows in the dialog's layout, matched by their label text.
        val menu = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.layMenuItems)
        (0 until menu.childCount).map { menu.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvItemTitle).text == "1.50x" }.performClick()
        waitFor("speed") { player.playbackParameters.speed == 1.5f }
        // The chosen speed is also kept in settings.
        assertEquals(1.5f, AppSettings.podcastSpeed.get())

        // Closing empties the queue, and the sheet hides with nothing to play.
        v<View>(R.id.btnClose).performClick()
        // Both must hold: a player with no items and a hidden sheet.
        waitFor("hidden") { player.mediaItemCount == 0 && BottomSheetBehavior.from(host.getBottomSheet()).state == BottomSheetBehavior.STATE_HIDDEN }
    }

    @Test
    fun playedPodcastIsLoggedUploadedAndResumed() {
        val podcast = tiles("podcast")[0]
        // A music tile follows the podcast so that ACTION_NEXT has an item to move to.
        playPaused(listOf(podcast, tiles("music")[0]))
        v<View>(R.id.btnMiniPlayPause).performClick()
        // Plays for at least a second, so the logged position is at least 1.
        waitFor("played 1 s") { player.currentPosition >= 1000 }
        v<View>(R.id.btnMiniPlayPause).performClick()
        waitFor("paused") { !player.isPlaying }
        MediaActions.send("ACTION_NEXT")
        // The stream log and the stored position are read only after the player has left the
        // podcast.
        waitFor("next") { player.currentMediaItem?.mediaId != podcast.identifier }
        val log = DbMain.DbTable.stream_logs.toProvider().select(TfsStreamLog::class.java, app, QueryBuilder()).single()
        assertEquals(listOf("podcast", podcast.id, 11L), listOf(log.content_type, log.content_id, log.profile_id))
        assertTrue(log.current!! >= 1)
        val position = DbMain.DbTable.tile_positions.toProvider().select(TfsTilePosition::class.java, app, QueryBuilder()).single()
        // The stored position for the podcast carries the same seconds value as the log.
        assertEquals(listOf(podcast.id, log.current), listOf(position.content_id, position.current))

        // Runs the upload logic directly and expects the stub to have received exactly one log.
        runBlocking { StreamLogsUploadWorker.uploadLogs(app) }
        assertEquals(1, stub.streamLogCount())
        // The list fetched here as in progress holds just the played podcast.
        val inProgress = ApiClient.service().getContentItems("podcast", 1, 10, null, null, null, null, null, null, null, 0, 1).blockingGet().data
        assertEquals(listOf(podcast.id), inProgress.map { it.id })
        // Offline too: the stored position resumes the tile fetched before it was played.
        host.playItems(arrayListOf(podcast), true, false, false, false, 0)
        // current is in seconds, so it is scaled to milliseconds before comparing with the
        // player's position.
        waitFor("resumed") { player.currentMediaItem?.mediaId == podcast.identifier && player.currentPosition >= log.current!! * 1000 }
    }

    @Test
    fun videoInTheExpandedSheetOpensFullScreen() {
        val sheet = BottomSheetBehavior.from(host.getBottomSheet())
        // The video starts while the sheet is already collapsed (under the song before it).
        playPaused(tiles("music").take(1))
        waitFor("collapsed") { sheet.state == BottomSheetBehavior.STATE_COLLAPSED }
        // Queues every video tile from the stub while the sheet is collapsed.
        playPaused(tiles("video"))
        // The sheet's thumbnail view is given the player once video is showing.
        waitFor("video") { v<PlayerView>(R.id.videoThumbnail).player != null }
        v<View>(R.id.btnExpand).performClick()
        waitFor("expanded") { sheet.state == BottomSheetBehavior.STATE_EXPANDED }
        // The full-screen button is a Media3 control inside the expanded sheet's player view.
        val button = v<View>(R.id.videoPlayerView).findViewById<View>(androidx.media3.ui.R.id.exo_fullscreen)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        // Tapping it starts the full-screen video activity.
        assertEquals(ActivityVideoPlayer2::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun offlineWarningGoesOnceOnlineAgain() {
        val clock = TestScheduler() // the monitor's 30 s checks
        // The handler stays set only while the activity is built, so the monitor created then runs
        // on the test clock, and later computation work runs on the real one.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        host = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        RxJavaPlugins.setComputationSchedulerHandler(null)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Keeps the current network so it can be restored after going offline.
        val network = connectivity.activeNetworkInfo
        val warning = v<View>(R.id.tvOfflineWarning)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // over the offline limit; set again at each check, as a late API answer moves it to now
        waitFor("offline warning") { AppSettings.lastOnlineTime.set(1L); clock.advanceTimeBy(30, TimeUnit.SECONDS); warning.visibility == View.VISIBLE }
        shadowOf(connectivity).setActiveNetworkInfo(network)
        // One more 30 s tick lets the monitor see the network again.
        clock.advanceTimeBy(30, TimeUnit.SECONDS)
        waitFor("warning hidden") { warning.visibility == View.GONE }
    }
}
