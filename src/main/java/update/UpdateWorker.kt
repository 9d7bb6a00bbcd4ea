/*
 * Refreshes every downloaded playlist from the API. updateContentInBackground raises the shared
 * updating flag on the main thread and queues one run of doWork, which lowers it through postValue
 * when it ends. The flag is exposed read-only as isUpdating for observers.
 */
package update

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import api.ApiClient
import app.tfs.db.DbMain
import app.tfs.db.FileInfoChecker
import app.tfs.model.TfsTile
import query.QueryBuilder
import util.ErrorReporter

/** Brings the downloaded playlists up to date with the API: their tiles and contents are saved again. */
class UpdateWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result = try {
        // Only rows whose type is "playlist" and whose download status is "complete" are selected,
        // read back as TfsTile objects.
        val playlists = DbMain.DbTable.tiles.toProvider().select(TfsTile::class.java, applicationContext,
            QueryBuilder().where("type = ?", "playlist").where("download_status = ?", "complete"))
        val checker = FileInfoChecker(applicationContext)
        for (playlist in playlists) {
            // blockingGet waits for the landing call on the worker thread. A landing without a
            // playlist skips only that one, but a failed request throws, which ends the whole run
            // in the catch below.
            val fresh = ApiClient.service().getPlaylistLanding(playlist.id).blockingGet().playlist ?: continue
            // The fresh playlist goes first, then its contents, all in one saveAll call. With null
            // contents the list holds the playlist alone.
            checker.saveAll(listOf(fresh) + (fresh.contents ?: emptyList()))
        }
        Result.success()
    } catch (e: Exception) {
        ErrorReporter.report(TAG, e)
        Result.failure()
    } finally {
        // Runs on success and failure alike. It uses postValue because doWork runs off the main
        // thread.
        updating.postValue(false)
    }

    companion object {
        private const val TAG = "UpdateWorker"
        private val updating = MutableLiveData(false)
        val isUpdating: LiveData<Boolean> = updating

        @Deprecated("Runs as one-time work; the settings screen is its only caller.")
        fun updateContentInBackground(context: Context) {
            // setValue must run on the main thread. The flag turns true before the work is even
            // queued, so observers see it at once.
            updating.value = true
            WorkManager.getInstance(context).enqueue(OneTimeWorkRequestBuilder<UpdateWorker>().build())
        }
    }
}
