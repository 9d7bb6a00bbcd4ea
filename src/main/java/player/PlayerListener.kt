package player

import android.os.SystemClock
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import app.tfs.db.DbMain
import app.tfs.model.TfsStreamLog
import app.tfs.model.TfsTilePosition
import query.QueryBuilder
import settings.AppSettings
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Reports the wrapped player's failures to the log, with the item that failed, and records what is
 * played: when an item stops playing (pause, stop, another item, its end) one stream log for it and
 * its position for the current profile, both in seconds.
 */
class PlayerListener(private val player: AppPlayer) : Player.Listener {
    /** Elapsed realtime (ms) when the item began playing; null while nothing plays. */
    private var playingSince: Long? = null

    override fun onPlayerError(error: PlaybackException) {
        Log.w("PlayerListener", MediaError(error).getMessage(player.context) + " on " + player.currentMediaItem?.mediaId, error)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) { if (playingSince == null) playingSince = SystemClock.elapsedRealtime() }
        // A stall to buffer (a seek, a slow stream) is no stop: the item goes on playing after it.
        else if (!(player.playWhenReady && player.playbackState == Player.STATE_BUFFERING)) player.currentMediaItem?.let { record(it, player.currentPosition) }
    }

    /** A pause while stalled to buffer, when isPlaying is already false. */
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        if (!playWhenReady) player.currentMediaItem?.let { record(it, player.currentPosition) }
    }

    /** Told before onIsPlayingChanged, while the player already shows the next item. */
    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
        val item = oldPosition.mediaItem ?: return
        if (item != newPosition.mediaItem || reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
            record(item, oldPosition.positionMs)
            if (player.isPlaying) playingSince = SystemClock.elapsedRealtime()
        }
    }

    private fun record(item: MediaItem, positionMs: Long) {
        val since = playingSince ?: return
        playingSince = null
        // Media ids are tile identifiers, "content:<id>".
        val contentId = item.mediaId.substringAfter(':').toLongOrNull() ?: return
        val profileId = AppSettings.currentProfile.get()?.id ?: return
        val type = when (item.mediaMetadata.mediaType) {
            MediaMetadata.MEDIA_TYPE_PODCAST_EPISODE -> "podcast"
            MediaMetadata.MEDIA_TYPE_VIDEO -> "video"
            else -> "music"
        }
        val current = TimeUnit.MILLISECONDS.toSeconds(positionMs)
        val now = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        DbMain.DbTable.stream_logs.toProvider().save(player.context, TfsStreamLog(type, contentId,
            TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime() - since), current, profileId, AppSettings.deviceId.get(), now))
        val positions = DbMain.DbTable.tile_positions.toProvider()
        val position = positions.queryFirst(TfsTilePosition::class.java, player.context, QueryBuilder().where("content_id = ? AND profile_id = ?", contentId, profileId))
            ?: TfsTilePosition(contentId, profileId, null, null)
        position.current = current
        position.current_ts = System.currentTimeMillis()
        positions.save(player.context, position)
    }
}
