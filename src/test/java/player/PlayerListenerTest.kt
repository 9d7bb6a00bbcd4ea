/*
 * Checks which stream logs PlayerListener writes. It drives the listener with a proxy ExoPlayer
 * whose state the test changes between callbacks, then reads the stream_logs table through its
 * provider. createProviders() runs first and sets up the manifest's providers before the table is
 * read.
 */
package player

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.tfs.db.DbMain
import app.tfs.model.TfsProfile
import app.tfs.model.TfsStreamLog
import launcher.createProviders
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import query.QueryBuilder
import settings.AppSettings
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class PlayerListenerTest {
    @Test
    fun stallsToBufferAreNoStopButAPauseDuringOneIs() {
        val app = RuntimeEnvironment.getApplication()
        createProviders()
        AppSettings.currentProfile.set(TfsProfile().apply { id = 11L })
        var state = Player.STATE_READY
        var playWhenReady = true
        val item = MediaItem.Builder().setMediaId("content:503").build()
        // The proxy answers four getters from the local variables, or with fixed values, and
        // returns null for every other method.
        val exo = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ExoPlayer::class.java)) { _, m, _ ->
            when (m.name) { "getPlaybackState" -> state; "getPlayWhenReady" -> playWhenReady; "getCurrentMediaItem" -> item; "getCurrentPosition" -> 5000L; else -> null }
        } as ExoPlayer
        val listener = PlayerListener(AppPlayer(app, exo))
        fun logs() = DbMain.DbTable.stream_logs.toProvider().select(TfsStreamLog::class.java, app, QueryBuilder())
        listener.onIsPlayingChanged(true)
        state = Player.STATE_BUFFERING
        listener.onIsPlayingChanged(false)
        state = Player.STATE_READY
        listener.onIsPlayingChanged(true)
        state = Player.STATE_BUFFERING
        listener.onIsPlayingChanged(false)
        // Two stalls into buffering while still meant to play have each stopped playback, yet no
        // log row is expected.
        assertEquals(0, logs().size)
        playWhenReady = false
        listener.onPlayWhenReadyChanged(false, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
        // A user pause during buffering is expected to store exactly one log. The 5000 ms position
        // is expected as current 5.
        assertEquals(listOf(5L), logs().map { it.current })
    }
}
