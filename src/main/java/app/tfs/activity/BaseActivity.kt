package app.tfs.activity

import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.tfs.media.AppMediaService
import app.tfs.media.TfsMediaSource
import app.tfs.model.TfsTile
import args.ScreenNamed
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import mediaclient.ServiceConnector
import player.PlaybackController

/** Base of the app's screens; each one names itself through [screenName]. */
abstract class BaseActivity : AppCompatActivity(), ScreenNamed {

    abstract override val screenName: String

    private val disposables = CompositeDisposable()
    private val mediaConnection by lazy { ServiceConnector(this, AppMediaService::class.java) }
    private val controller by lazy { PlaybackController(mediaConnection) }

    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    /** The screen's one connection to the media service; released with the screen. */
    fun mediaServiceConnection(): ServiceConnector = mediaConnection

    fun getPlaybackController(): PlaybackController = controller

    /**
     * Plays [items] from [startPosition]; the tiles are marked as queued ([inActualQueue]) or as
     * autoplay tiles ([fromAutoplay]), and their sources as recommended ([fromRecommended]).
     */
    fun playItems(items: ArrayList<TfsTile>?, inActualQueue: Boolean, shuffle: Boolean, fromRecommended: Boolean, fromAutoplay: Boolean, startPosition: Int) {
        if (items.isNullOrEmpty()) return
        val sources = items.map { tile ->
            tile.inActualQueue = inActualQueue
            tile.fromAutoplay = fromAutoplay
            TfsMediaSource(this, tile, fromRecommended)
        }
        getPlaybackController().play(sources, startPosition, shuffle)
    }

    /** Keeps the screen on while media is active. */
    fun setKeepScreenAwake(keep: Boolean) {
        if (keep) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
