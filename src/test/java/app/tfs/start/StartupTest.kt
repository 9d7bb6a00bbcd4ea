/*
 * Covers the startup routing and the sign-in form against ContentApiStub. With no session the
 * splash and login show; a valid session with a last online time opens the main screen; a session
 * without one opens the offline screen; legacy stored data is migrated first. Each test builds
 * ActivityStartup afresh and checks which activity it starts next. The file also holds waitFor,
 * shared with the settings tests, which polls a condition while letting background threads and the
 * main looper run.
 */
package app.tfs.start

import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import api.ApiClient
import app.tfs.R
import app.tfs.activity.ActivityMain
import app.tfs.activity.ActivityOfflineTooLong
import app.tfs.activity.ActivityStartup
import app.tfs.db.DbStandardLegacy
import fragment.SplashFragment
import fragment.StartupFragment
import launcher.createProviders
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import settings.AppSettings
import stub.ContentApiStub
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val stub = ContentApiStub()

    @Before
    fun startStub() {
        createProviders()
        AppSettings.baseUrl.set(stub.start())
    }

    @After
    fun stopStub() = stub.stop()

    @Test
    fun withoutSessionSplashCoversLoginThenGoes() {
        val activity = Robolectric.buildActivity(ActivityStartup::class.java).setup().get()
        assertTrue(activity.findFragment(R.id.fragmentContainerViewSplash) is SplashFragment)
        assertTrue(activity.findFragment(R.id.fragmentContainerViewStartup) is StartupFragment)
        // Advancing the main looper by SHOW_MS runs the delayed removal of the splash, leaving
        // only the startup fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashFragment.SHOW_MS))
        assertNull(activity.findFragment(R.id.fragmentContainerViewSplash))
    }

    @Test
    fun loginRefusesEmptyFieldsAndShowsTheApiErrorForAWrongPassword() {
        val activity = Robolectric.buildActivity(ActivityStartup::class.java).setup().get()
        val error = activity.findViewById<TextView>(R.id.textError)
        activity.findViewById<EditText>(R.id.editUsername).setText("dana@example.com")
        // Only the email is filled, so the click is refused locally with enter_email_and_password
        // and isWorking never turns true.
        activity.findViewById<Button>(R.id.btnSignIn).performClick()
        assertEquals(activity.getString(R.string.enter_email_and_password), error.text.toString())
        assertTrue(activity.sharedViewModel().isWorking.value != true)

        activity.findViewById<EditText>(R.id.editPassword).setText("wrong")
        // Both fields are now filled, and the stub rejects the password: its message is shown, no
        // token is stored and the activity stays open.
        activity.findViewById<Button>(R.id.btnSignIn).performClick()
        waitFor { error.text.contains("credentials") }
        assertNull(AppSettings.authToken.get())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun stubUserLogsInAndLandsOnTheMainScreen() {
        val activity = Robolectric.buildActivity(ActivityStartup::class.java).setup().get()
        activity.findViewById<EditText>(R.id.editUsername).setText("eli@example.com")
        activity.findViewById<EditText>(R.id.editPassword).setText("secret2")
        activity.findViewById<Button>(R.id.btnSignIn).performClick()
        // A successful sign-in starts ActivityMain and finishes startup, storing profile 21 and a
        // positive last online time.
        waitFor { activity.isFinishing }
        assertEquals(ActivityMain::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(21L, AppSettings.currentProfile.get()!!.id)
        assertTrue(AppSettings.lastOnlineTime.get()!! > 0)
    }

    @Test
    fun sessionWithLastOnlineTimeOpensMainAndOfflineReconnectReturnsThere() {
        // A token from a real stub login plus any nonzero last online time routes straight to
        // ActivityMain during setup, so no waitFor is needed.
        AppSettings.authToken.set(ApiClient.service().login("dana@example.com", "secret1", null).blockingGet().token)
        AppSettings.lastOnlineTime.set(1L)
        val launch = Intent(RuntimeEnvironment.getApplication(), ActivityStartup::class.java).putExtra("from", "test")
        val startup = Robolectric.buildActivity(ActivityStartup::class.java, launch).setup().get()
        val main = shadowOf(startup).nextStartedActivity
        assertEquals(ActivityMain::class.java.name, main.component!!.className)
        // The launch intent's extras are passed on to the main activity.
        assertEquals("test", main.getStringExtra("from"))

        val offline = Robolectric.buildActivity(ActivityOfflineTooLong::class.java).setup().get()
        // Reconnecting with the valid token finishes the offline screen and returns to the main
        // screen.
        offline.findViewById<Button>(R.id.btnReconnect).performClick()
        waitFor { offline.isFinishing }
        assertEquals(ActivityMain::class.java.name, shadowOf(offline).nextStartedActivity.component!!.className)
    }

    @Test
    fun sessionWithoutLastOnlineTimeOpensOfflineScreenWhoseReconnectStaysWhenRefused() {
        // The stub does not know this token, and there is no last online time, so startup sends
        // the user to the offline screen and finishes at once.
        AppSettings.authToken.set("expired")
        val startup = Robolectric.buildActivity(ActivityStartup::class.java).setup().get()
        assertEquals(ActivityOfflineTooLong::class.java.name, shadowOf(startup).nextStartedActivity.component!!.className)
        assertTrue(startup.isFinishing)

        val offline = Robolectric.buildActivity(ActivityOfflineTooLong::class.java).setup().get()
        // The offline screen dims its content to half opacity.
        assertEquals(0.5f, offline.findViewById<android.view.View>(R.id.content).alpha)
        offline.findViewById<Button>(R.id.btnReconnect).performClick()
        // The refused reconnect shows session_expired as a toast and keeps the screen open.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(offline.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast())
        assertFalse(offline.isFinishing)
    }

    @Test
    fun legacyRootMigratesAndOpensOfflineScreen() {
        val db = DbStandardLegacy.getInstance().database
        // Recreates the legacy key-value table; the persist:root value is a JSON map whose user
        // entry is itself a JSON string.
        db.execSQL("CREATE TABLE catalystLocalStorage (key TEXT PRIMARY KEY, value TEXT NOT NULL)")
        val user = """{"token":"legacy-token","profile":{"id":11,"name":"Dana"},"lastInternetActivity":1700000000000,"maxOfflineDays":30}"""
        db.insert("catalystLocalStorage", null, ContentValues().apply {
            put("key", "persist:root")
            put("value", util.Json.gson().toJson(mapOf("user" to user)))
        })

        val startup = Robolectric.buildActivity(ActivityStartup::class.java).setup().get()
        // Migration finishes in the background, hence the wait before reading the started intent.
        waitFor { startup.isFinishing }
        val next = shadowOf(startup).nextStartedActivity
        assertEquals(ActivityOfflineTooLong::class.java.name, next.component!!.className)
        // The started intent carries the migration result code 2.
        assertEquals(2, next.getIntExtra("fromMigrationResult", 0))
        assertEquals("legacy-token", AppSettings.authToken.get())
        assertEquals("Dana", AppSettings.currentProfile.get()!!.name)
        // lastInternetActivity becomes lastOnlineTime and maxOfflineDays is copied, alongside the
        // token and profile.
        assertEquals(1700000000000L, AppSettings.lastOnlineTime.get())
        assertEquals(30, AppSettings.maxOfflineDays.get())
        // Afterwards the checker no longer asks for migration, so it does not run a second time.
        assertFalse(migration.MigrationChecker(RuntimeEnvironment.getApplication()).isMigrationNeeded())
    }
}

/** Lets background work finish and the main thread run what it posted. */
fun waitFor(condition: () -> Boolean) {
    // Gives up after 5000 ms; each round sleeps 20 ms for background threads, then drains the main
    // looper.
    val end = System.currentTimeMillis() + 5000
    while (!condition() && System.currentTimeMillis() < end) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
    // The condition is checked once more after the loop, so a timeout fails the test here.
    assertTrue(condition())
}
