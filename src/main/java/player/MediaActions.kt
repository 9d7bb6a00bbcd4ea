/*
 * Maps string action names onto the active PlaybackController; until a controller has been made,
 * every action is dropped.
 */
package player

import androidx.media3.common.util.Util

/** Player commands by name, sent to the active PlaybackController. Unknown names are ignored. */
object MediaActions {
    fun send(action: String) {
        val controller = PlaybackController.active ?: return
        when (action) {
            "ACTION_STOP_AND_CLEAR" -> controller.stopAndClear()
            "ACTION_TOGGLE_SHUFFLE" -> controller.toggleShuffle()
            "ACTION_TOGGLE_REPEAT_MODE" -> controller.toggleRepeatMode()
            else -> controller.connector.withPlayer { p ->
                when (action) {
                    "ACTION_PLAY_PAUSE" -> Util.handlePlayPauseButtonAction(p)
                    "ACTION_REWIND_30" -> p.seekBack()
                    "ACTION_FAST_FORWARD_30" -> p.seekForward()
                    "ACTION_PREV" -> p.seekToPrevious()
                    "ACTION_NEXT" -> p.seekToNext()
                }
            }
        }
    }
}
