package app.tfs.media

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import api.ApiClient
import app.tfs.model.TfsTile
import config.AppConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import player.PlaybackController
import settings.AppSettings
import util.ErrorReporter

/** Autoplay: the tiles offered after the queue, the on/off setting, and starting one of those tiles. */
object TfsMediaManager {
    private const val AUTOPLAY_COUNT = 5

    private val autoplayTiles = MutableLiveData<List<TfsTile>>(emptyList())

    fun getAutoplayTiles(): LiveData<List<TfsTile>> = autoplayTiles

    fun isAutoplayEnabled(): Boolean = AppSettings.autoplayEnabled.get()!!

    fun setAutoplayEnabled(enabled: Boolean) {
        AppSettings.autoplayEnabled.set(enabled)
        if (!enabled) autoplayTiles.value = emptyList()
    }

    /** While autoplay is on, offers random items of the last queued item's type that are not queued. */
    fun loadAutoplayTiles(queued: List<TfsTile>) {
        val last = queued.lastOrNull()
        if (!isAutoplayEnabled() || last == null) {
            autoplayTiles.value = emptyList()
            return
        }
        ApiClient.service().getContentItems(last.contentType, 1, AUTOPLAY_COUNT + queued.size, null, null, null, null, null, null, null, 1, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ page ->
                autoplayTiles.value = page.data.filter { tile -> queued.none { it.id == tile.id } }.take(AUTOPLAY_COUNT)
            }, { e -> ErrorReporter.log("TfsMediaManager", e) })
    }

    /** Plays [tile] as a recommended item; it leaves the autoplay list, as it is now in the queue. */
    fun playAutoplayTile(controller: PlaybackController, tile: TfsTile) {
        controller.play(listOf(TfsMediaSource(AppConfig.appContext, tile, true)), 0, false)
        autoplayTiles.value = autoplayTiles.value!!.filter { it !== tile }
    }
}
