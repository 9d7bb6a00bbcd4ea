/*
 * Starts the app under Robolectric against a local ContentApiStub server and saves what appears on
 * screen. The server's base URL goes into AppSettings first. The manifest's content providers are
 * created next, then its media session services are made bindable, and only then is the launcher
 * activity started. Each activity is run for a while, and any activity it starts is followed in
 * turn. When the "login" system property is set, the login form is filled in and submitted. A PNG
 * and the visible texts are written for each screen.
 */
package launcher

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.media3.session.MediaSessionService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import settings.AppSettings
import stub.ContentApiStub
import java.io.File
import java.time.Duration

/** The host's part of README "Start the app". */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val stub = ContentApiStub()
        AppSettings.baseUrl.set(stub.start())
        try {
            createProviders()
            bindServices()
            // The !! fails the run when the package has no launcher activity. launch() follows any
            // activities started during startup, so the result can be a later screen.
            var activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            // The property has the form "email:password" and is split at every colon. The parts go
            // to the shown EditTexts in tree order, and zip stops at the shorter list, so any
            // fields beyond the parts stay empty.
            System.getProperty("login")?.let { login ->
                show(activity, "startup")
                val all = views(activity.window.decorView)
                all.filterIsInstance<EditText>().zip(login.split(":")).forEach { (f, s) -> f.setText(s) }
                // first() throws when no Button is shown.
                all.first { it is Button }.performClick()
                activity = follow(activity)
            }
            show(activity, "screen")
        } finally {
            // Stopping in finally frees the server's port even when a step throws.
            stub.stop()
        }
    }

    /** Binding to the media session service reaches the service the manifest declares for it. */
    private fun bindServices() {
        val app = RuntimeEnvironment.getApplication()
        // Limiting the query to this package finds only this app's media session services.
        val query = Intent(MediaSessionService.SERVICE_INTERFACE).setPackage(app.packageName)
        app.packageManager.queryIntentServices(query, 0).forEach { info ->
            val intent = Intent(query.action).setClassName(app.packageName, info.serviceInfo.name)
            val service = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service::class.java), intent).create().get()
            // From here on, a bindService with this intent is answered with this component and the
            // binder that the created service returned from onBind.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, info.serviceInfo.name), service.onBind(intent))
        }
    }

    /**
     * setup() takes the activity through create, start and resume before it is followed.
     */
    private fun launch(intent: Intent): Activity =
        follow(Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get())

    /** Runs the activity a while, then starts the one it asked for. */
    private fun follow(activity: Activity): Activity {
        // 60 rounds of 50 ms give 3 s of real time, for the server's replies on background
        // threads, and 3 s of main looper time, for the posted tasks and delays they trigger.
        repeat(60) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        // launch() calls follow() again, so a chain of started activities is followed to its end.
        return shadowOf(activity).nextStartedActivity?.let { launch(it) } ?: activity
    }

    /**
     * Lists the views in pre-order, depth first. A view that is not shown is dropped together with
     * its whole subtree.
     */
    private fun views(v: View): List<View> =
        if (!v.isShown) emptyList() else listOf(v) + (v as? ViewGroup)?.children.orEmpty().flatMap { views(it) }

    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        // The qualifiers give 360 by 640 dp at xhdpi's factor of 2, so the screen is about 720 by
        // 1280 pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, so each run overwrites target/startup.png
        // and target/screen.png.
        val png = File("target/$name.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${activity.javaClass.name} -> $png")
        // An empty EditText prints its hint in brackets, for example "[Email]". Blank texts are
        // skipped.
        views(root).filterIsInstance<TextView>().map { if (it is EditText && it.text.isEmpty()) "[${it.hint}]" else it.text }
            .filter { it.isNotBlank() }.forEach { println("  $it") }
    }
}

/** Android creates the manifest's content providers as the process starts; Robolectric waits for their first use. */
fun createProviders() {
    val app = RuntimeEnvironment.getApplication()
    // Each provider class named in the manifest is built and attached through
    // setupContentProvider.
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
        Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java))
    }
}
