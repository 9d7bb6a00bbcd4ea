package app.tfs.media

import androidx.media3.session.MediaSessionService

/** The playback notification shows only while there is something to play: it goes when the queue is stopped or cleared. */
class NotificationSetup(private val service: AppMediaService) {
    fun init() {
        service.setShowNotificationForIdlePlayer(MediaSessionService.SHOW_NOTIFICATION_FOR_IDLE_PLAYER_NEVER)
    }
}
