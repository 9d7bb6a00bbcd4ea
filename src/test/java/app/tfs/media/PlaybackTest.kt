/*
 * Plays stub content through the media service bound in-process, driven from the full-screen video
 * activity and from media action broadcasts. setUp logs in through settings, creates the service,
 * and registers its binder for the session intent. The first test checks the authorization header,
 * that the activity's view shares the connection's player, and the metadata of the next item. The
 * second checks that a stored position and the saved podcast speed apply on start, that seeks and
 * speed changes go through the activity's controller, and that a downloaded file plays from a
 * content URI at normal speed.
 */
package app.tfs.media

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media3.common.Player
import androidx.media3.session.MediaSessionService
import androidx.media3.ui.PlayerView
import api.ApiClient
import app.tfs.MyApp
import app.tfs.R
import app.tfs.activity.ActivityVideoPlayer2
import app.tfs.db.DbMain
import app.tfs.model.TfsTilePosition
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import player.MediaActions
import settings.AppSettings
import stub.ContentApiStub
import java.io.File
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val app = RuntimeEnvironment.getApplication()
    private val stub = ContentApiStub()
    private val serviceController = Robolectric.buildService(AppMediaService::class.java)
    private lateinit var service: AppMediaService
    private lateinit var token: String

    @Before
    fun setUp() {
        AppSettings.baseUrl.set(stub.start())
        val login = ApiClient.service().login("dana@example.com", "secret1", null).blockingGet()
        token = login.token
        AppSettings.authToken.set(token)
        AppSettings.currentProfile.set(login.profile)
        service = serviceController.create().get()
        val intent = Intent(MediaSessionService.SERVICE_INTERFACE).setClassName(app.packageName, AppMediaService::class.java.name)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, AppMediaService::class.java), service.onBind(intent))
    }

    @After
    fun tearDown() {
        serviceController.destroy()
        stub.stop()
    }

    /**
     * Fetches the first three items of a type, oldest first.
     */
    private fun tiles(type: String) = ApiClient.service().getContentItems(type, 1, 3, "oldest", null, null, null, null, null, null, 0, null).blockingGet().data

    private val player get() = MyApp.get(app).activePlayer!!

    /**
     * Allows up to 200 rounds of 20 ms of looper time. The failure message also reports the
     * player's error.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        throw AssertionError("timed out: " + player.currentMediaItem?.mediaId + " " + player.playbackState + " " + player.playerError + " " + player.currentPosition)
    }

    @Test
    fun videoPlayerPlaysStubTilesAndMovesToTheNext() {
        val activity = Robolectric.buildActivity(ActivityVideoPlayer2::class.java).setup().get()
        val music = tiles("music")
        music[1].setSubtitle("Noa Lev")
        activity.playItems(ArrayList(music), true, false, false, false, 0)
        // After queueing, a play-pause action is sent, and the wait below then requires a ready
        // player.
        MediaActions.send("ACTION_PLAY_PAUSE")
        waitFor { player.playbackState == Player.STATE_READY && activity.mediaServiceConnection().player != null }
        // The service's request headers carry the login token in bearer form.
        assertEquals("Bearer $token", service.requestHeaders["Authorization"])
        // assertSame shows that the view holds the very player that the activity's service
        // connection holds.
        assertSame(activity.mediaServiceConnection().player, activity.findViewById<PlayerView>(R.id.playerView).player)

        MediaActions.send("ACTION_NEXT")
        var state: player.MediaState? = null
        waitFor {
            // getState hands the state to a callback, and the loop polls it until the second song
            // is current and ready.
            activity.getPlaybackController().getState { state = it }
            state?.getCurrentItem()?.mediaId == music[1].identifier && state!!.getPlaybackState() == Player.STATE_READY
        }
        // A media source built from the same tile gives the expected title and artist, and the
        // subtitle set on the tile before playing comes back as the artist.
        val source = TfsMediaSource(app, music[1], false)
        assertEquals(source.getTitle(app), state!!.getCurrentItem()!!.mediaMetadata.title.toString())
        assertEquals("Noa Lev", source.getArtist(app))
        assertEquals(source.getArtist(app), state!!.getCurrentItem()!!.mediaMetadata.artist.toString())
        assertNull(state!!.getError())
    }

    @Test
    fun podcastResumesAtItsSpeedAndDownloadsPlayFromContentUris() {
        val activity = Robolectric.buildActivity(ActivityVideoPlayer2::class.java).setup().get()
        val podcast = tiles("podcast")[0]
        // Stores a 2 s position for the podcast in advance, and playback is then expected to start
        // at 2000 ms or later.
        DbMain.DbTable.tile_positions.toProvider().save(app, TfsTilePosition().apply {
            content_id = podcast.id; profile_id = 11L; current = 2L; current_ts = System.currentTimeMillis()
        })
        // A saved podcast speed of 1.25 is expected to be applied on start.
        AppSettings.podcastSpeed.set(1.25f)
        activity.playItems(arrayListOf(podcast), true, false, false, false, 0)
        MediaActions.send("ACTION_PLAY_PAUSE")
        waitFor { player.playbackState == Player.STATE_READY }
        assert(player.currentPosition >= 2000)
        assertEquals(1.25f, player.playbackParameters.speed)

        activity.getPlaybackController().seekTo(500)
        // After a seek to 500 ms, the position must stay below the stored 2 s resume point, so the
        // seek took effect over it.
        waitFor { player.currentPosition in 500..1999 }
        activity.getPlaybackController().setPlaybackSpeed(1.5f)
        // A speed change made through the controller is also written to settings.
        waitFor { AppSettings.podcastSpeed.get() == 1.5f }
        assertEquals(1.5f, player.playbackParameters.speed)

        val song = tiles("music")[0]
        // Downloads the song's stream with the bearer header into the app's downloads folder,
        // named by tile id with an ogg extension.
        val file = File(app.filesDir, "downloads/${song.id}.ogg").apply { parentFile!!.mkdirs() }
        file.writeBytes(URL(TfsMediaSource(app, song, false).getStreamUrl(app)).openConnection().apply { setRequestProperty("Authorization", "Bearer $token") }.getInputStream().readBytes())
        // Reset together with the new path, so the tile is not treated as already checked.
        song.fileInfoChecked = false
        song.download_audio_path = file.path
        activity.playItems(arrayListOf(song), true, false, false, false, 0)
        // Waits for the ended state, as the downloaded item must play through.
        waitFor { player.currentMediaItem?.mediaId == song.identifier && player.playbackState == Player.STATE_ENDED }
        val local = player.currentMediaItem!!.localConfiguration!!
        // The local file reaches the player as a content URI with an ogg MIME type.
        assertEquals("content", local.uri.scheme)
        assertEquals("audio/ogg", local.mimeType)
        assertNull(player.playerError)
        // The speed is back to 1 for a music item, so the podcast speed does not carry over.
        assertEquals(1f, player.playbackParameters.speed)
    }
}
