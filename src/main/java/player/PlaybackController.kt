/*
 * Wraps a ServiceConnector with player commands and observables. Each new controller becomes the
 * process-wide active one that MediaActions targets. All controllers share one map from media id
 * to PlayableSource, which play fills and stopAndClear empties. getQueue and playItem read that
 * map to turn media ids back into sources and start positions.
 */
package player

import androidx.core.util.Consumer
import androidx.media3.common.C
import androidx.media3.common.Player
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import mediaclient.ServiceConnector
import mediakit.PlayableSource
import java.util.concurrent.TimeUnit

/**
 * Commands and state of the media service, through one connector. The sources last played are
 * kept for the process, so a queue can be read back by any controller.
 */
class PlaybackController(internal val connector: ServiceConnector) {
    init {
        active = this
    }

    fun stateObservable(): Observable<MediaState> = connector.observeMediaState()

    fun progressObservable(period: Long, unit: TimeUnit): Observable<MediaProgress> =
        Observable.interval(0, period, unit, AndroidSchedulers.mainThread()).flatMapMaybe {
            val p = connector.player
            if (p == null) Maybe.empty() else Maybe.just(MediaProgress(p.currentPosition, p.duration))
        }

    fun getState(callback: Consumer<MediaState>) = connector.withPlayer { callback.accept(MediaState.from(it)) }

    fun getQueue(callback: Consumer<MediaQueue>) = connector.withPlayer { p ->
        val timeline = p.currentTimeline
        val order = ArrayList<PlayableSource?>()
        var current = C.INDEX_UNSET
        // Walks the timeline in play order: with shuffle on, the first and next windows follow the
        // shuffle order, and repeat off ends the walk after the last window. Example: items
        // shuffled as 2,0,1 with item 0 current give [s2,s0,s1] and current index 1.
        var index = if (timeline.isEmpty) C.INDEX_UNSET else timeline.getFirstWindowIndex(p.shuffleModeEnabled)
        while (index != C.INDEX_UNSET) {
            if (index == p.currentMediaItemIndex) current = order.size
            // An id missing from the shared map yields a null entry, which MediaQueue allows.
            order.add(sources[p.getMediaItemAt(index).mediaId])
            index = timeline.getNextWindowIndex(index, Player.REPEAT_MODE_OFF, p.shuffleModeEnabled)
        }
        callback.accept(MediaQueue(order, current))
    }

    /** Plays [list] from [startIndex] (at that source's start position), in shuffled order when [shuffle]. */
    fun play(list: List<PlayableSource>, startIndex: Int, shuffle: Boolean) = connector.withPlayer { p ->
        sources.clear()
        // A repeated identifier keeps the last source with that id.
        list.forEach { sources[it.identifier] = it }
        p.shuffleModeEnabled = shuffle
        // startIndex must lie within list or list[startIndex] throws; a null start position
        // becomes TIME_UNSET, the player's default position.
        p.setMediaItems(list.map { it.toMediaItem(connector.context) }, startIndex, list[startIndex].startPositionMs ?: C.TIME_UNSET)
        p.prepare()
        p.play()
    }

    fun playItem(identifier: String) = connector.withPlayer { p ->
        val index = (0 until p.mediaItemCount).firstOrNull { p.getMediaItemAt(it).mediaId == identifier } ?: return@withPlayer
        p.seekTo(index, sources[identifier]?.startPositionMs ?: C.TIME_UNSET)
        p.play()
    }

    fun seekTo(positionMs: Long) = connector.withPlayer { it.seekTo(positionMs) }

    fun toggleShuffle() = connector.withPlayer { it.shuffleModeEnabled = !it.shuffleModeEnabled }

    /** Off, then all, then one, then off again. */
    fun toggleRepeatMode() = connector.withPlayer {
        it.repeatMode = when (it.repeatMode) {
            Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
            Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
            else -> Player.REPEAT_MODE_OFF
        }
    }

    fun setPlaybackSpeed(speed: Float) = connector.withPlayer { it.setPlaybackSpeed(speed) }

    internal fun stopAndClear() = connector.withPlayer {
        it.stop()
        it.clearMediaItems()
        sources.clear()
    }

    companion object {
        /** The controller made last; MediaActions sends to it. */
        internal var active: PlaybackController? = null
        private val sources = HashMap<String, PlayableSource>()
    }
}
