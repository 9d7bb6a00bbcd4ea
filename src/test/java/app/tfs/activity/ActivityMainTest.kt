/*
 * Starts the main screen under Robolectric against a locally served stub API, with the media
 * service bound in-process. Each test logs in through the real API client, stores the session and
 * launches the activity. The tests then check tab and pager sync, back handling through the
 * overlay, deep links, page content, dialogs and insets, and search. settle() must follow any step
 * that waits on the network or on delayed main-thread work.
 */
package app.tfs.activity

import android.content.ComponentName
import android.content.Intent
import android.graphics.Insets
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.media3.session.MediaSessionService
import androidx.viewpager.widget.ViewPager
import adapter.FragmentPager
import api.ApiClient
import app.tfs.MyApp
import app.tfs.R
import app.tfs.fragment.FragmentContentItemList
import app.tfs.media.AppMediaService
import com.google.android.material.bottomnavigation.BottomNavigationView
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
import org.robolectric.shadows.ShadowDialog
import settings.AppSettings
import stub.ContentApiStub
import ui.FragmentSoloSettings
import ui.MainPage
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ActivityMainTest {
    /**
     * JUnit makes a new instance per test method, so each test gets its own stub and service
     * controller.
     */
    private val stub = ContentApiStub()
    private val service = Robolectric.buildService(AppMediaService::class.java)

    /** The stub API, and the media service the now-playing sheet binds to. */
    @Before
    fun setUp() {
        createProviders()
        // The address start() returns becomes the base URL every API call resolves against.
        AppSettings.baseUrl.set(stub.start())
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(MediaSessionService.SERVICE_INTERFACE).setClassName(app, AppMediaService::class.java.name)
        // An intent for the session service interface aimed at AppMediaService is answered with
        // the binder of the service created here. This way the screen's bind reaches a live
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, AppMediaService::class.java), service.create().get().onBind(intent))
    }

    @After
    fun tearDown() {
        service.destroy()
        stub.stop()
    }

    /** Logs the stub user in, stores the session as the login screen does and opens the main screen. */
    private fun launch(email: String, password: String, link: String? = null): ActivityMain {
        // The login blocks the test thread until the stub answers. Its token, device id, profile
        // and offline days are stored with the current time.
        val login = ApiClient.service().login(email, password, null).blockingGet()
        MyApp.getServiceLocator(RuntimeEnvironment.getApplication()).authManager
            .store(login.token, login.device_id, login.profile, login.max_offline_days, System.currentTimeMillis())
        // A null link gives the intent no data, so the screen opens on its default page. Otherwise
        // the link becomes the data URI.
        val intent = Intent(RuntimeEnvironment.getApplication(), ActivityMain::class.java).setData(link?.let(Uri::parse))
        return Robolectric.buildActivity(ActivityMain::class.java, intent).setup().get().also { settle() }
    }

    /** Lets the API answers arrive and the main thread's delayed tasks run. */
    private fun settle() = repeat(15) {
        // The sleep lets answers from other threads arrive in real time, while idleFor advances
        // the paused main looper by 100 ms. Fifteen rounds give about 450 ms of real time and 1.5
        // s of looper time.
        Thread.sleep(30)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /**
     * Collects texts depth-first. EditText is a TextView, so typed search text is included too.
     */
    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Menu item ids in menu order, which is the tab order.
     */
    private fun BottomNavigationView.ids() = (0 until menu.size()).map { menu.getItem(it).itemId }

    @Test
    fun tabsFollowTheProfileAndStayInStepWithThePager() {
        val activity = launch("dana@example.com", "secret1")
        val nav = activity.findViewById<BottomNavigationView>(R.id.navView)
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        // The first profile sees four tabs. The next steps check sync both ways: picking the
        // fourth tab moves the pager to 3, and pager index 1 selects the second tab.
        assertEquals(listOf(R.id.navigation_music, R.id.navigation_video, R.id.navigation_podcasts, R.id.navigation_library), nav.ids())
        nav.selectedItemId = R.id.navigation_library
        assertEquals(3, pager.currentItem)
        pager.currentItem = 1
        assertEquals(R.id.navigation_video, nav.selectedItemId)

        // Switching to the profile with id 12 leaves two tabs. Pager positions then follow the
        // visible tabs, so the library is at index 1.
        val kids = ApiClient.service().getProfilesForLogin().blockingGet().profiles!!.first { it.id == 12L }
        AppSettings.currentProfile.set(kids)
        settle()
        assertEquals(listOf(R.id.navigation_music, R.id.navigation_library), nav.ids())
        assertEquals(2, pager.adapter!!.count)
        nav.selectedItemId = R.id.navigation_library
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun backClosesTheOverlayStepByStepThenGoesToTheFirstPageThenLeaves() {
        val activity = launch("dana@example.com", "secret1")
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        pager.currentItem = 2
        // Two fragments open in the overlay while page 2 is shown.
        activity.openFragment(Fragment())
        activity.openFragment(Fragment())
        // The first back pops the second fragment, leaving no back stack. The second removes the
        // overlay while the pager stays on 2. The third returns to page 0.
        assertTrue(activity.handleBack())
        assertFalse(activity.findHandler(R.id.fragmentContainerViewOverlay)!!.hasBackStack())
        assertTrue(activity.handleBack())
        assertNull(activity.findFragment(R.id.fragmentContainerViewOverlay))
        assertEquals(2, pager.currentItem)
        assertTrue(activity.handleBack())
        assertEquals(0, pager.currentItem)
        // On the first page with no overlay, back is no longer consumed.
        assertFalse(activity.handleBack())
    }

    @Test
    fun podcastLinkLandsOnThePodcastTabAmongTheVisibleTabsAndOpensTheCollection() {
        // The link names a podcast collection. This user's tabs put podcasts at pager index 1, and
        // the overlay shows the collection's list.
        val activity = launch("eli@example.com", "secret2", "https://media.example/app/podcast/collection/311")
        assertEquals(1, activity.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals(R.id.navigation_podcasts, activity.findViewById<BottomNavigationView>(R.id.navView).selectedItemId)
        val list = (activity.findFragment(R.id.fragmentContainerViewOverlay) as MainPage).asFragment()
        assertTrue(list is FragmentContentItemList)
        assertTrue(texts(list!!.view).contains("The science of bread"))
    }

    @Test
    fun sectionAndLibraryPagesShowTheStubData() {
        val activity = launch("dana@example.com", "secret1")
        val pages = activity.findViewById<ViewPager>(R.id.viewPager).adapter as FragmentPager
        val music = texts((pages.getPageAt(0) as MainPage).asFragment()!!.view)
        assertTrue(music.toString(), music.contains("Blue Hours") && music.contains("Noa Lev"))
        val libraryView = (pages.getPageAt(3) as MainPage).asFragment()!!.view
        val library = texts(libraryView)
        // startsWith allows more text after the counts taken from the stub data.
        assertTrue(library.toString(), library.any { it.startsWith("3 items · 1 collections · 1 artists · 1 playlists") })
        val rows = libraryView!!.findViewById<ViewGroup>(R.id.rows)
        // The last library row is Settings; clicking it opens the settings page in the overlay.
        assertEquals(listOf("Settings"), texts(rows.getChildAt(rows.childCount - 1)))
        rows.getChildAt(rows.childCount - 1).performClick()
        assertTrue((activity.findFragment(R.id.fragmentContainerViewOverlay) as MainPage).asFragment() is FragmentSoloSettings)
    }

    @Test
    fun loadingIndicatorStartupDialogAndAndroid15InsetPadding() {
        // The stored flag makes the startup dialog show on launch. Dismissing it removes the key,
        // checked further down. commit writes synchronously before launch.
        AppSettings.prefs.edit().putString("not_needed", "needed").commit()
        val activity = launch("dana@example.com", "secret1")
        ShadowDialog.getLatestDialog().apply { assertTrue(isShowing) }.dismiss()
        val indicator = activity.findViewById<View>(R.id.progressIndicator)
        activity.showProgress(true)
        assertEquals(View.VISIBLE, indicator.visibility)
        activity.showProgress(false)
        // settle lets any delayed hide run before visibility is checked.
        settle()
        assertEquals(View.INVISIBLE, indicator.visibility)
        assertNull(AppSettings.prefs.getString("not_needed", null))
        // A 48 px bottom system-bar inset sent to the root content view becomes the content root's
        // bottom padding and the nav bar background's height.
        activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).dispatchApplyWindowInsets(WindowInsets.Builder().setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 0, 0, 48)).build())
        assertEquals(48, activity.findViewById<View>(R.id.contentRoot).paddingBottom)
        assertEquals(48, activity.findViewById<View>(R.id.systemNavBarBg).layoutParams.height)
    }

    @Test
    fun savedSongsSearchSendsTheQueryToTheApiAndShowsItsAnswer() {
        val activity = launch("dana@example.com", "secret1")
        val library = ((activity.findViewById<ViewPager>(R.id.viewPager).adapter as FragmentPager).getPageAt(3) as MainPage).asFragment()!!.view!!
        // The library row at index 1 opens the saved songs list in the overlay.
        library.findViewById<ViewGroup>(R.id.rows).getChildAt(1).performClick()
        settle()
        val list = (activity.findFragment(R.id.fragmentContainerViewOverlay) as MainPage).asFragment()!!.view!!
        assertTrue(texts(list).containsAll(listOf("Lanterns", "Morning Light")))
        // Typing sends the query. After settle, the list shows only what the stub answered for it.
        list.findViewById<EditText>(R.id.search).setText("lant")
        settle()
        assertTrue(texts(list).contains("Lanterns") && !texts(list).contains("Morning Light"))
    }
}
