/*
 * Checks what ConnectionMonitor and AppSettings.lastOnlineTime report after real HTTP calls to a
 * local ContentApiStub server. Each test starts the server itself, and stop() closes it after each
 * test.
 */
package network

import api.ApiClient
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.AppSettings
import stub.ContentApiStub

@RunWith(RobolectricTestRunner::class)
class ConnectionMonitorTest {
    private val stub = ContentApiStub()

    @After
    fun stop() = stub.stop()

    @Test
    fun namesAnotherDeviceOnlyOnceItPlays() {
        val base = stub.start()
        AppSettings.baseUrl.set(base)
        // The server names a device after the session count when no device_name is sent. This
        // first login is therefore "Device 1", and the next is "Device 2".
        val other = ApiClient.service().login("dana@example.com", "secret1", null).blockingGet()
        val mine = ApiClient.service().login("dana@example.com", "secret1", null).blockingGet()
        AppSettings.authToken.set(mine.token)
        AppSettings.deviceId.set(mine.device_id)
        assertNull(ConnectionMonitor.currentState().getActiveDeviceName())

        // Playing with the first token makes Device 1 the user's last used device. Before this
        // call, no device is named.
        val play = Request.Builder().url(base + "content/400/play").header("Authorization", "Bearer " + other.token).build()
        OkHttpClient().newCall(play).execute().close()
        assertEquals("Device 1", ConnectionMonitor.currentState().getActiveDeviceName())
    }

    @Test
    fun anApiAnswerMovesTheLastOnlineTimeForward() {
        AppSettings.baseUrl.set(stub.start())
        // Setting 1 first means any update made by the call shows up as a time at or after the
        // call.
        AppSettings.lastOnlineTime.set(1L)
        val before = System.currentTimeMillis()
        ApiClient.service().login("dana@example.com", "secret1", null).blockingGet()
        assertTrue(AppSettings.lastOnlineTime.get()!! >= before)
    }
}
