package app.tfs.media

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.tfs.model.TfsTile
import config.AppConfig
import player.PlaybackController
import settings.AppSettings

/** Autoplay: the tiles offered after the queue, the on/off setting, and starting one of those tiles. */
object TfsMediaManager {
    private val autoplayTiles = MutableLiveData<List<TfsTile>>(emptyList())

    fun getAutoplayTiles(): LiveData<List<TfsTile>> = autoplayTiles

    fun isAutoplayEnabled(): Boolean = AppSettings.autoplayEnabled.get()!!

    fun setAutoplayEnabled(enabled: Boolean) = AppSettings.autoplayEnabled.set(enabled)

    /** Plays [tile] as a recommended item; it leaves the autoplay list, as it is now in the queue. */
    fun playAutoplayTile(controller: PlaybackController, tile: TfsTile) {
        controller.play(listOf(TfsMediaSource(AppConfig.appContext, tile, true)), 0, false)
        autoplayTiles.value = autoplayTiles.value!!.filter { it !== tile }
    }
}
