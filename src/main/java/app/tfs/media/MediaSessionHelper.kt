package app.tfs.media

import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import settings.AppSettings

/** Session rules of the app: a podcast episode plays at the remembered podcast speed, anything else at normal speed. */
object MediaSessionHelper {
    fun init(service: AppMediaService) {
        val player = service.sessions.first().player
        player.addListener(object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                if (mediaItem == null) return
                val podcast = mediaItem.mediaMetadata.mediaType == MediaMetadata.MEDIA_TYPE_PODCAST_EPISODE
                player.setPlaybackSpeed(if (podcast) AppSettings.podcastSpeed.get()!! else 1f)
            }
        })
    }
}
