/*
 * Loads one content type's dashboard through CachedLoader. Each type has its own cache key: for
 * example, "video" is stored as "dashboard_video", apart from music.
 */
package app.tfs.fragment

import android.content.Context
import api.ApiClient
import app.tfs.web.responses.MusicDashboardResponse
import cache.CachedLoader
import io.reactivex.rxjava3.core.Single

/** The dashboard of one content type (music, video or podcast). */
class TfsMusicLoader(context: Context, private val type: String) :
    CachedLoader<MusicDashboardResponse>(context, "dashboard_$type", MusicDashboardResponse::class.java) {

    override fun request(): Single<MusicDashboardResponse> = ApiClient.service().getMusicDashboard(type)

    companion object {
        fun create(context: Context, type: String) = TfsMusicLoader(context, type)
    }
}
