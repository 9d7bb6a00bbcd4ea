/*
 * Warms Glide's image cache with the large cover image of each AI playlist. doWork stops at once
 * when no auth token is stored. It then collects AI-flagged tiles from the dashboard in solo
 * builds or from the music page's releases otherwise, loads each playlist's landing data and
 * preloads its large image. Loader results are awaited with blockingFirst inside the coroutine.
 * schedule enqueues the worker as a unique daily job that needs a network and a battery that is
 * not low.
 */
package app.tfs.workers

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.tfs.fragment.TfsDashboardLoader
import app.tfs.fragment.TfsMusicLoader
import app.tfs.model.TfsTile
import com.bumptech.glide.Glide
import config.TransitionConfig
import loaders.PlaylistLoaders
import util.UrlTools
import settings.AppSettings
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.max

class CacheUpdateWorker(
    private val context: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        // Without a token there is nothing to fetch; success leaves the periodic job in place with
        // no retry.
        if (AppSettings.authToken.get().isNullOrEmpty()) {
            return Result.success()
        }

        val playlists = ArrayList<TfsTile>()

        if (TransitionConfig.IS_SOLO) {
            val resource = TfsDashboardLoader.create(context)
                .fetch(true)
                .blockingFirst()
            val dashboardItems = resource.data.orEmpty()
            for (tile in dashboardItems) {
                if (tile.isAiPlaylist) {
                    playlists.add(tile)
                }
            }
        } else {
            val dashboard = TfsMusicLoader.create(context, "music").fetch(true).blockingFirst()
            val releases = dashboard.data?.releases.orEmpty()
            for (release in releases) {
                if (release.isAiPlaylist) {
                    playlists.add(release)
                }
            }
        }

        // A playlist with no landing data or no large image is skipped and the rest still run.
        for (playlistTile in playlists) {
            val landing = PlaylistLoaders.create(context, playlistTile, null)
                .fetch(true)
                .blockingFirst()
                .data ?: continue

            val imageModel = landing.playlist?.image?.getLarge() ?: continue

            // preload starts the download and returns; doWork does not wait for it to finish.
            Glide.with(context)
                .load(UrlTools.normalize(imageModel))
                .preload()
        }

        return Result.success()
    }

    companion object {
        fun schedule(ctx: Context) {
            val request = PeriodicWorkRequest.Builder(
                CacheUpdateWorker::class.java,
                1,
                TimeUnit.DAYS
            ).setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(true)
                    .build()
            )

            // First run at 03:00 New York time on the next day
            val target = Calendar.getInstance()
            // The zone is set before the date math, so the day and hour are in New York time. At
            // 22:00 there the delay is 5 hours; at 01:00 it is 26 hours, not 2.
            target.timeZone = TimeZone.getTimeZone("America/New_York")
            target.add(Calendar.DAY_OF_MONTH, 1)
            target[Calendar.HOUR_OF_DAY] = 3
            target[Calendar.MINUTE] = 0
            target[Calendar.SECOND] = 0
            target[Calendar.MILLISECOND] = 0

            val delay = target.timeInMillis - Calendar.getInstance().timeInMillis
            // Clamped so a negative difference never reaches WorkManager.
            request.setInitialDelay(max(0L, delay), TimeUnit.MILLISECONDS)

            // KEEP ignores this request when the named job already exists, so repeated calls do
            // not reset its timing.
            WorkManager.getInstance(ctx)
                .enqueueUniquePeriodicWork(
                    "CacheUpdateWorker",
                    ExistingPeriodicWorkPolicy.KEEP,
                    request.build()
                )
        }
    }
}
