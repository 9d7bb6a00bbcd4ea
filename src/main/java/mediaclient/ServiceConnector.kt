package mediaclient

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import player.MediaState

/**
 * Binds to a media session service with a MediaController. [player] is that controller once it is
 * connected; work asked for before then runs on connection. A LifecycleOwner context releases the
 * connection when it is destroyed.
 */
class ServiceConnector(context: Context, service: Class<out Service>) {
    val context: Context = context.applicationContext
    var player: Player? = null
        private set
    private val state = BehaviorSubject.create<MediaState>()
    private val pending = ArrayList<(Player) -> Unit>()
    private val future = MediaController.Builder(
        this.context, SessionToken(this.context, ComponentName(this.context, service))
    ).buildAsync()

    init {
        future.addListener({
            val controller = try {
                future.get()
            } catch (e: Exception) {
                Log.w("ServiceConnector", "connection failed", e)
                return@addListener
            }
            controller.addListener(object : Player.Listener {
                override fun onEvents(player: Player, events: Player.Events) {
                    state.onNext(MediaState.from(player))
                }
            })
            player = controller
            state.onNext(MediaState.from(controller))
            pending.forEach { it(controller) }
            pending.clear()
        }, ContextCompat.getMainExecutor(this.context))
        (context as? LifecycleOwner)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = release()
        })
    }

    /** Every change of the connected player, starting with its state on connection. */
    fun observeMediaState(): Observable<MediaState> = state.hide()

    fun withPlayer(action: (Player) -> Unit) {
        val current = player
        if (current != null) action(current) else pending.add(action)
    }

    fun release() {
        player = null
        pending.clear()
        MediaController.releaseFuture(future)
    }
}
