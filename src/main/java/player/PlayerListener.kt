package player

import android.util.Log
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

/** Reports the wrapped player's failures to the log, with the item that failed. */
class PlayerListener(private val player: AppPlayer) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        Log.w("PlayerListener", MediaError(error).getMessage(player.context) + " on " + player.currentMediaItem?.mediaId, error)
    }
}
