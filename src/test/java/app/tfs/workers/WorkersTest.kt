/*
 * Runs the two background workers directly with TestListenableWorkerBuilder against
 * ContentApiStub, then checks how the app schedules them. signIn stores the token, profile and
 * device id the workers use. store() fills the stream_logs table with logs for profile 11. The
 * upload test reads the stub's received count and the table afterwards, and the cache test checks
 * Glide's cache and WorkManager's queue.
 */
package app.tfs.workers

import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import api.ApiClient
import app.tfs.MyApp
import app.tfs.db.DbMain
import app.tfs.model.TfsStreamLog
import com.bumptech.glide.Glide
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import query.QueryBuilder
import settings.AppSettings
import stub.ContentApiStub
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val stub = ContentApiStub()
    private val logs = DbMain.DbTable.stream_logs.toProvider()

    @Before
    fun start() = AppSettings.baseUrl.set(stub.start())

    @After
    fun stop() = stub.stop()

    private fun signIn() {
        val login = ApiClient.service().login("dana@example.com", "secret1", null).blockingGet()
        AppSettings.authToken.set(login.token)
        AppSettings.currentProfile.set(login.profile)
        AppSettings.deviceId.set(login.device_id)
    }

    private fun store(vararg contentIds: Long) = contentIds.forEach { id ->
        logs.save(ctx, TfsStreamLog().apply { content_id = id; profile_id = 11L; seconds = 5L; current = 5L })
    }

    @Test
    fun streamLogsGoUpInBatchesOfTwentyFiveAndAFailedBatchStays() {
        signIn()
        val worker = TestListenableWorkerBuilder<StreamLogsUploadWorker>(ctx).build()
        // Sixty logs cycling over contents 400 to 404 go up as 25, 25 and 10, leaving the table
        // empty.
        store(*LongArray(60) { 400L + it % 5 })
        assertEquals(Result.success(), runBlocking { worker.doWork() })
        assertEquals(60, stub.streamLogCount())
        assertEquals(0, logs.select(TfsStreamLog::class.java, ctx, QueryBuilder()).size)

        // Twenty-seven logs: the first batch of 25 is counted (60 + 25 = 85), while the second
        // batch, holding 9999 and 402, stays in the table and the worker still reports success.
        store(*LongArray(25) { 401L }, 9999L, 402L)
        assertEquals(Result.success(), runBlocking { worker.doWork() })
        assertEquals(85, stub.streamLogCount())
        assertEquals(listOf(9999L, 402L), logs.select(TfsStreamLog::class.java, ctx, QueryBuilder()).map { it.content_id })
    }

    @Test
    fun cacheUpdateNeedsASessionPreloadsTheAiPlaylistArtAndIsScheduledFor3amNewYork() {
        val worker = TestListenableWorkerBuilder<CacheUpdateWorker>(ctx).build()
        // Without a session the worker also reports success.
        assertEquals(Result.success(), runBlocking { worker.doWork() })
        signIn()
        assertEquals(Result.success(), runBlocking { worker.doWork() })
        val art = AppSettings.baseUrl.get() + "images/701.png"
        // Glide's blocking get must not run on the main thread, so the cache is polled from
        // another thread: up to 40 tries, each waiting 1 s, with 100 ms between failures.
        val fromCache = Executors.newSingleThreadExecutor().submit<Any?> {
            (1..40).firstNotNullOfOrNull {
                runCatching { Glide.with(ctx).load(art).onlyRetrieveFromCache(true).submit().get(1, TimeUnit.SECONDS) }
                    .getOrElse { Thread.sleep(100); null }
            }
        }
        assertNotNull(fromCache.get())

        WorkManagerTestInitHelper.initializeTestWorkManager(ctx)
        MyApp.get(ctx).scheduleWorkers()
        val work = WorkManager.getInstance(ctx)
        // Both workers are registered as unique work under their class names.
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("StreamLogsUploadWorker").get().single().state)
        val next = work.getWorkInfosForUniqueWork("CacheUpdateWorker").get().single().nextScheduleTimeMillis
        // The next cache update falls at 3 o'clock New York time.
        assertEquals(3, Instant.ofEpochMilli(next).atZone(ZoneId.of("America/New_York")).hour)
    }
}
