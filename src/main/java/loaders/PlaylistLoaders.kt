package loaders

import android.content.Context
import api.ApiClient
import app.tfs.model.TfsTile
import app.tfs.web.responses.PlaylistLandingResponse
import cache.CachedLoader
import io.reactivex.rxjava3.core.Single

/** A playlist's landing page; [variant], when given, keeps its answer under its own cache key. */
class PlaylistLoaders(context: Context, private val playlist: TfsTile, variant: String?) :
    CachedLoader<PlaylistLandingResponse>(context, "playlist_" + playlist.id + (variant ?: ""), PlaylistLandingResponse::class.java) {

    override fun request(): Single<PlaylistLandingResponse> = ApiClient.service().getPlaylistLanding(playlist.id)

    companion object {
        fun create(context: Context, playlist: TfsTile, variant: String?) = PlaylistLoaders(context, playlist, variant)
    }
}
