package player

import android.content.Context
import androidx.media3.common.ForwardingPlayer
import androidx.media3.exoplayer.ExoPlayer

/** The service's ExoPlayer as the session and the app see it. */
class AppPlayer(context: Context, player: ExoPlayer) : ForwardingPlayer(player) {
    val context: Context = context.applicationContext
}
