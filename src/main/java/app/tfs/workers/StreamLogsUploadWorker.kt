/*
 * Uploads locally stored stream logs for the current profile to the server as periodic background
 * work, deleting each batch once the server accepts it. schedule registers one unique hourly job
 * that needs a network connection and a battery that is not low, and doWork simply calls
 * uploadLogs. The companion's sending flag ties the two together: uploadLogs sets it while an
 * upload runs, and schedule reads it to decide whether to keep the existing job or replace it.
 * Each run reads up to 500 rows and posts them in chunks of 25, pausing between chunks that
 * succeed.
 */
package app.tfs.workers

import query.QueryBuilder
import util.ErrorReporter
import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import api.ApiClient
import app.tfs.db.DbMain
import app.tfs.model.TfsProfile
import app.tfs.model.TfsStreamLog
import app.tfs.web.requests.BulkStreamLogRequestBody
import retrofit2.await
import device.DeviceInfo
import settings.AppSettings
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

class StreamLogsUploadWorker(private val appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        return uploadLogs(appContext)
    }

    companion object {
        /**
         * Set only between the profile check and the return in uploadLogs, and cleared again on
         * cancellation; schedule reads it to pick the work policy.
         */
        var sending = false

        fun schedule(ctx: Context) {
            val myConstraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build()
            val workRequest = PeriodicWorkRequest.Builder(
                StreamLogsUploadWorker::class.java,
                1,
                TimeUnit.HOURS
            )
                .addTag("StreamLogsUploadWorker")
                .setConstraints(myConstraints)
                .build()
            // Keep a running upload alive instead of restarting it
            val policy = if (sending)
                // KEEP leaves queued or running work untouched, while CANCEL_AND_REENQUEUE cancels
                // it and enqueues this request instead.
                ExistingPeriodicWorkPolicy.KEEP
            else
                ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
                "StreamLogsUploadWorker",
                policy,
                workRequest
            )
        }

        suspend fun uploadLogs(context: Context): Result {
            ErrorReporter.log(
                "StreamLogsUploadWorker",
                "Starting"
            )
            val dao = DbMain.DbTable.stream_logs.toProvider()
            val profile: TfsProfile? = AppSettings.currentProfile.get()
            // With no profile id the run ends as a success without setting sending or touching the
            // table.
            if (profile?.id == null) return Result.success()
            sending = true
            val searchTerm =
                QueryBuilder().where("profile_id = ?", profile.id)
            // limit(500) caps the rows per run, so 1200 stored logs need three runs to drain.
            dao.select(
                TfsStreamLog::class.java,
                context,
                searchTerm.limit(500)
            )
                .let { logs ->
                    val streamLogApiKey = AppSettings.deviceId.get() as String
                    val instanceId = DeviceInfo.instanceId()
                    // 500 logs become 20 requests of 25; 60 logs become chunks of 25, 25 and 10.
                    logs.chunked(25)
                        .forEach { chunk ->
                            try {
                                val body =
                                    BulkStreamLogRequestBody(
                                        streamLogApiKey,
                                        1,
                                        chunk,
                                        instanceId
                                    )
                                // A failed call throws before the deletes below, so that chunk
                                // stays stored and is sent again on a later run.
                                ApiClient.service().postStreamLogs(body).await()
                                // Uploaded logs are removed locally
                                chunk.forEach {

                                    dao.delete(context, it)
                                }
                                // The pause follows only a successful chunk; a failed chunk moves
                                // straight on to the next one.
                                delay(2000)
                            } catch (e: CancellationException) {
                                // A stopped worker stops here; a later run sends what is left.
                                sending = false
                                // Rethrowing lets cancellation end the coroutine; otherwise the
                                // generic catch below would swallow it and the loop would go on.
                                throw e
                            } catch (e: Exception) {
                                // Other errors are reported and skipped, and the run still returns
                                // success.
                                ErrorReporter.logError(
                                    "StreamLogsUploadWorker",
                                    e,
                                    important = true
                                )
                            }
                        }
                }

            sending = false
            // Success even after failed chunks, so leftovers wait for the next period rather than
            // a retry.
            return Result.success()
        }
    }


}
