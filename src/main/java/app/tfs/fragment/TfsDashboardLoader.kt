/*
 * Loads the general dashboard's tiles through CachedLoader, which stores them under the key
 * "dashboard" and reads them back as a list of tiles.
 */
package app.tfs.fragment

import util.TypeTokens
import android.content.Context
import api.ApiClient
import app.tfs.model.TfsTile
import cache.CachedLoader
import io.reactivex.rxjava3.core.Single

/** The dashboard's tiles. */
class TfsDashboardLoader(context: Context) :
    CachedLoader<ArrayList<TfsTile>>(context, "dashboard", TypeTokens.parameterized(ArrayList::class.java, TfsTile::class.java)) {

    /**
     * A missing data list becomes an empty list before it is cached.
     */
    override fun request(): Single<ArrayList<TfsTile>> =
        ApiClient.service().getDashboard().map { it.data ?: ArrayList() }

    companion object {
        fun create(context: Context) = TfsDashboardLoader(context)
    }
}
