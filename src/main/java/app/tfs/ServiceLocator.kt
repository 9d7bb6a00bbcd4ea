package app.tfs

import android.content.Intent
import androidx.fragment.app.Fragment
import app.tfs.activity.ActivityStartup
import app.tfs.db.DbMain
import app.tfs.model.TfsTile
import io.reactivex.rxjava3.core.Completable
import query.QueryBuilder
import java.io.File

/** App-wide services: the session and the downloads. */
class ServiceLocator(private val app: MyApp) {
    val authManager = AuthManager()

    /** Deletes every downloaded file and the download rows of the tiles table. */
    fun clearAllDownloads(): Completable = removeDownloads(QueryBuilder().where("download_status IS NOT NULL"))

    /** Drops the downloads that have not completed, with their partial files. */
    fun cancelAllPendingDownloads(): Completable = removeDownloads(QueryBuilder().where("download_status != ?", "complete"))

    private fun removeDownloads(query: QueryBuilder): Completable = Completable.fromAction {
        val dao = DbMain.DbTable.tiles.toProvider()
        for (tile in dao.select(TfsTile::class.java, app, query)) {
            tile.download_audio_path?.let { File(it).delete() }
            tile.download_image_path?.let { File(it).delete() }
            dao.delete(app, tile)
        }
    }

    /** Ends the session and returns to the startup screen. */
    fun logout(fragment: Fragment) {
        authManager.clear()
        app.startActivity(Intent(app, ActivityStartup::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        fragment.activity?.finish()
    }
}
