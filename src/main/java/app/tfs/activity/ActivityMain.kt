/*
 * Builds the main screen: a view pager of content sections with a bottom navigation bar, kept in
 * step through a list of page-type codes (0 music, 1 video, 2 podcast, 3 library). The activity
 * works out that list from the current profile and builds an adapter from it. The adapter also
 * serves as the nav-bar and page-change listener, so tab taps move the pager and page swipes check
 * the matching tab. When the profile is reloaded and its list differs, the pager and menu are
 * rebuilt. Back presses, deep links and the now-playing panel are routed through the overlay
 * container, the now-playing fragment and the current page, in that order.
 */
package app.tfs.activity

import util.DimensionUtils
import android.content.Intent
import android.graphics.Insets
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import app.tfs.R
import databinding.ActivityMainBinding
import app.tfs.fragment.FragmentNowPlaying
import app.tfs.fragment.LibraryFragment
import app.tfs.fragment.SectionFragment
import app.tfs.model.TfsProfile
import adapter.FragmentPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import settings.AppSettings
import config.TransitionConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import repository.ProfileRepository
import io.reactivex.rxjava3.disposables.Disposable
import pages.BackHandler
import pages.PageItem
import pages.PageItem.Refreshable
import ui.MainPage
import ui.StartupDialog
import rx.SimpleObserver

/**
 * Every lookup from a section to a pager position goes through the adapter's page-type list,
 * because positions shift when sections are hidden.
 */
class ActivityMain : BaseActivity(), PageItem.Host {

    /**
     * Null until the first setupPager call in onCreate; replaced with a new instance on every
     * rebuild.
     */
    private var pagerAdapter: MainPagerAdapter? = null
    private lateinit var viewBinding: ActivityMainBinding

    /**
     * Returns type codes in fixed order music, video, podcast, library. For example, a profile
     * allowing music and podcast but not video gives [0, 2, 3], so podcast sits at position 1 and
     * library at 2. Music, when present, is always at position 0.
     */
    private fun computeVisiblePages(profile: TfsProfile?): ArrayList<Int> {
        val result = ArrayList<Int>()
        // A music-only build shows just music and library, whatever the profile allows.
        if (TransitionConfig.IS_MUSIC_ONLY) {
            result.add(0) // Music
        } else {
            val allowed = profile?.allowed
            // With no profile or no permission block, all three content sections are shown.
            if (allowed == null) {
                result.add(0) // Music
                result.add(1) // Video
                result.add(2) // Podcast
            } else {
                if (DimensionUtils.isTrue(allowed.music)) result.add(0) // Music
                if (DimensionUtils.isTrue(allowed.video)) result.add(1) // Video
                if (DimensionUtils.isTrue(allowed.podcast)) result.add(2) // Podcast
            }
        }
        // Library is appended unconditionally, so the list is never empty and indexOf(3) is always
        // its last position.
        result.add(3) // Library (Always visible)
        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        // Android 15+: pad the content above the system navigation bar and size the background behind it
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // On Android 15 and later the content root takes the system bar insets itself.
            viewBinding.navView.fitsSystemWindows = false
            viewBinding.contentRoot.setOnApplyWindowInsetsListener(object : View.OnApplyWindowInsetsListener {
                // Holds the padding from the first inset pass, so later passes add the inset to
                // the original padding and do not keep stacking it.
                private var initialBottomPadding: Int? = null

                override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
                    val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    // The first call stores the view's current bottom padding; later calls reuse
                    // it.
                    val initialPadding = initialBottomPadding ?: v.paddingBottom.also { 
                        initialBottomPadding = it 
                    }
                    
                    // Update the background view in XML
                    viewBinding.systemNavBarBg.updateLayoutParams<ConstraintLayout.LayoutParams> {
                        // The background view behind the navigation bar is sized to exactly the
                        // bottom inset, which is 0 when there is no bar.
                        height = systemInsets.bottom
                    }

                    v.setPadding(
                        v.paddingLeft,
                        v.paddingTop,
                        v.paddingRight,
                        initialPadding + systemInsets.bottom
                    )
                    
                    // The bottom system-bar inset is reported as 0 to child views because this
                    // view has already padded for it.
                    val newInsets = Insets.of(systemInsets.left, systemInsets.top, systemInsets.right, 0)
                    return WindowInsets.Builder(insets)
                        .setInsets(WindowInsetsCompat.Type.systemBars(), newInsets)
                        .build()
                }
            })
        }

        // Builds the pager from the cached profile so the screen is usable before the profile
        // reload below finishes.
        setupPager(resetMenu = false)

        sharedViewModel()
            .isWorking
            .observe(this) { visible ->
                if (DimensionUtils.isTrue(visible)) viewBinding.layoutLoading.progressIndicator.show() else viewBinding.layoutLoading.progressIndicator.hide()
            }

        // The startup dialog shows only when the stored preference holds exactly "needed"; a
        // missing key reads as null and skips it.
        if (AppSettings.prefs.getString("not_needed", null) == "needed") {
            StartupDialog().show(this)
        }

        // Reloads the profile; each emitted profile may change which sections are visible.
        ProfileRepository
            .instance
            .load()
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleObserver<TfsProfile>() {
                private fun updatePages(tfsProfile: TfsProfile) {
                    val newPages = computeVisiblePages(tfsProfile)
                    // ArrayList equality compares the lists element by element, so the pager and
                    // menu are rebuilt only when the visible sections actually change.
                    if (pagerAdapter != null && newPages != pagerAdapter!!.pageTypes) {
                        setupPager(true)
                    }
                }

                override fun onNext(tfsProfile: TfsProfile) {
                    updatePages(tfsProfile)
                }

                // The subscription is registered through addDisposable with the activity.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }
            })
    }

    /**
     * Safe to call again: it unhooks the previous adapter, builds a new one and reconciles the
     * menu. Pass resetMenu true on rebuilds, because earlier calls may have removed menu items.
     */
    private fun setupPager(resetMenu: Boolean) {
        // Without this removal the old adapter would keep receiving page changes and check tabs
        // using its outdated list.
        if (pagerAdapter != null) {
            viewBinding.viewPager.removeOnPageChangeListener(pagerAdapter!!)
        }

        // The adapter reads the profile stored in settings, not the one just emitted, when it
        // computes its page list.
        val tfsProfile: TfsProfile? = AppSettings.currentProfile.get()
        pagerAdapter = MainPagerAdapter(supportFragmentManager, tfsProfile)

        // At most four pages exist, so this limit keeps every page alive while the user switches
        // tabs.
        viewBinding.viewPager.offscreenPageLimit = 99
        viewBinding.viewPager.adapter = pagerAdapter
        viewBinding.viewPager.addOnPageChangeListener(pagerAdapter!!)

        if (resetMenu) {
            // Empties the menu and re-inflates it, so items removed for a previous profile come
            // back before the filtering below.
            while (viewBinding.navView.menu.size() > 0) {
                viewBinding.navView.menu.removeItem(viewBinding.navView.menu.getItem(0).itemId)
            }
            viewBinding.navView.inflateMenu(R.menu.bottom_nav_menu)
        }

        viewBinding.navView.setOnItemSelectedListener(pagerAdapter)
        viewBinding.navView.setOnItemReselectedListener(pagerAdapter)

        // Library is never filtered out because its code is always in the list.
        if (!pagerAdapter!!.pageTypes.contains(0)) {
            viewBinding.navView.menu.removeItem(R.id.navigation_music)
        }
        if (!pagerAdapter!!.pageTypes.contains(1)) {
            viewBinding.navView.menu.removeItem(R.id.navigation_video)
        }
        if (!pagerAdapter!!.pageTypes.contains(2)) {
            viewBinding.navView.menu.removeItem(R.id.navigation_podcasts)
        }

        // Delayed 200 ms, after the pager has attached its pages, so the current page is available
        // to refresh and the deep link can pick a valid position.
        viewBinding.navView.postDelayed(Runnable {
            val main = currentPage
            if (main is MainPage) {
                val fragment = main.asFragment()
                if (fragment is Refreshable) {
                    fragment.refreshData()
                }
            }
            // Handles the data of the intent that started the activity; it runs again after each
            // rebuild.
            handleDeepLink(intent.data)
        }, 200)
    }

    /**
     * Maps a position back to its section. indexOf returns -1 for hidden types, which never
     * matches a real position, and any unmatched position gives null.
     */
    override fun createFragment(position: Int): Fragment? {
        if (pagerAdapter == null) {
            return null
        }
        var fragment: Fragment? = null
        if (position == pagerAdapter!!.pageTypes.indexOf(0)) {
            fragment = SectionFragment.create("music")
        } else if (position == pagerAdapter!!.pageTypes.indexOf(1)) {
            fragment = SectionFragment.create("video")
        } else if (position == pagerAdapter!!.pageTypes.indexOf(2)) {
            fragment = SectionFragment.create("podcast")
        } else if (position == pagerAdapter!!.pageTypes.indexOf(3)) {
            fragment = LibraryFragment.create()
        }
        return fragment
    }

    override val screenName: String
        get() = "ActivityMain"

    override fun getBottomSheet(): LinearLayout {
        return viewBinding.bottomSheet.layoutBottomSheet
    }

    override fun getNavView(): BottomNavigationView {
        return viewBinding.navView
    }

    override fun getSystemNavBarBg(): View {
        return viewBinding.systemNavBarBg
    }

    /**
     * An overlay fragment, when present, takes priority over the pager page.
     */
    override fun getActiveFragment(): BackHandler? {
        val overlay = findHandler(R.id.fragmentContainerViewOverlay)
        if (overlay != null) {
            return overlay
        }
        val currentPage = currentPage
        if (currentPage is MainPage) {
            val frag = currentPage.asFragment()
            if (frag is BackHandler) {
                return frag
            }
        }
        return null
    }

    /**
     * Resolves the page at the pager's current item; null before the adapter exists.
     */
    override val currentPage: BackHandler?
        get() {
            if (pagerAdapter != null) {
                return pagerAdapter!!.getPageAt(viewBinding.viewPager.currentItem) as PageItem?
            }
            return null
        }

    /**
     * Returning false means the back press was not consumed here.
     */
    override fun handleBack(): Boolean {
        // While the splash container holds a handler, back is never consumed.
        if (findHandler(R.id.fragmentContainerViewSplash) != null) {
            return false
        }
        // Tries each handler in order and stops at the first one that consumes the press: the
        // overlay, then the now-playing panel, then the current page.
        var handled: Boolean = false
        val overlay = findHandler(R.id.fragmentContainerViewOverlay)
        if (overlay != null) {
            if (overlay.hasBackStack()) {
                handled = overlay.handleBack()
            } else {
                // An overlay with no back stack is removed entirely, and that counts as handled.
                replaceFragment(R.id.fragmentContainerViewOverlay, null)
                handled = true
            }
        }

        if (!handled) {
            val f = supportFragmentManager.findFragmentById(R.id.fragmentContainerNowPlaying)
            if (f is FragmentNowPlaying) {
                handled = f.expandIfPlaying()
            }
        }

        if (!handled) {
            val currentPage = currentPage
            handled = currentPage != null && currentPage.handleBack()
        }

        // As a last step, back jumps to the first position, which is the first visible section.
        // The press is consumed only when the pager is not already there.
        if (!handled && pagerAdapter != null) {
            if (viewBinding.viewPager.currentItem != 0) {
                viewBinding.viewPager.setCurrentItem(0, true)
                return true
            }
        }
        return handled
    }

    /**
     * Closes any overlay, updates the now-playing panel, returns to position 0 and marks that page
     * as visible to the user.
     */
    override fun resetToHome() {
        super.resetToHome()
        updateNowPlaying()

        val overlay = findHandler(R.id.fragmentContainerViewOverlay)
        if (overlay != null) {
            replaceFragment(R.id.fragmentContainerViewOverlay, null)
        }

        viewBinding.viewPager.setCurrentItem(0, true)
        val page: PageItem? = pagerAdapter?.getPageAt(0) as PageItem?
        page?.setUserVisible(true)
    }

    /**
     * Each new intent that carries data goes through the same deep-link routing.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent != null && intent.data != null) {
            handleDeepLink(intent.data)
        }
    }

    /**
     * Acts only on URIs with the expected host whose first path segment is "preview" or "app". It
     * switches to the section named by the second segment and then passes the URI to
     * handleMediaIntent.
     */
    private fun handleDeepLink(data: Uri?) {
        if (data != null && "media.example" == data.host) {
            val path = data.pathSegments
            if (path.isNotEmpty() && (path[0] == "preview" || path[0] == "app")) {
                // A single-segment path such as /app defaults to music.
                val type = if (path.size > 1) path[1] else "music"
                if ("music" == type) {
                    // If the requested section is hidden, the method returns before
                    // handleMediaIntent, so the link is ignored. Music can use position 0 directly
                    // because it is always first when present.
                    if (pagerAdapter == null || !pagerAdapter!!.pageTypes.contains(0)) return
                    if (viewBinding.viewPager.currentItem != 0) viewBinding.viewPager.setCurrentItem(0, true)
                } else if ("podcast" == type) {
                    if (pagerAdapter == null || !pagerAdapter!!.pageTypes.contains(2)) return
                    val pos = pagerAdapter!!.pageTypes.indexOf(2)
                    if (viewBinding.viewPager.currentItem != pos) viewBinding.viewPager.setCurrentItem(pos, true)
                } else if ("video" == type) {
                    if (pagerAdapter == null || !pagerAdapter!!.pageTypes.contains(1)) return
                    val pos = pagerAdapter!!.pageTypes.indexOf(1)
                    if (viewBinding.viewPager.currentItem != pos) viewBinding.viewPager.setCurrentItem(pos, true)
                }
                // Any other second segment leaves the page unchanged but is still handed to
                // handleMediaIntent.
                handleMediaIntent(data)
            }
        }
    }

    override fun showLibrary() {
        if (pagerAdapter != null) {
            // Library is always present, so pos is always a valid position here.
            val pos = pagerAdapter!!.pageTypes.indexOf(3)
            if (viewBinding.viewPager.currentItem != pos) {
                viewBinding.viewPager.setCurrentItem(pos, true)
            }
        }
    }

    /**
     * Forwards to the now-playing fragment, if it is loaded, to toggle its expanded state.
     */
    override fun refreshNowPlaying() {
        val f = supportFragmentManager.findFragmentById(R.id.fragmentContainerNowPlaying)
        if (f is FragmentNowPlaying) {
            f.toggleExpanded()
        }
    }

    /**
     * Asks the now-playing fragment, if present, to collapse or dismiss itself.
     */
    override fun updateNowPlaying() {
        val f = supportFragmentManager.findFragmentById(R.id.fragmentContainerNowPlaying)
        if (f is FragmentNowPlaying) {
            f.collapseOrDismiss()
        }
    }

    /**
     * Serves as the pager source, the nav-bar selection listener and the page-change listener.
     * This keeps tabs and pages in sync through the page types list.
     */
    private inner class MainPagerAdapter(fm: FragmentManager, tfsProfile: TfsProfile?) :
        FragmentPager(fm),
        NavigationBarView.OnItemSelectedListener,
        ViewPager.OnPageChangeListener,
        NavigationBarView.OnItemReselectedListener
    {
        // Computed once at construction and never changed; a profile change replaces the whole
        // adapter instead.
        private var types = ArrayList<Int>()

        val pageTypes: ArrayList<Int>
        /** Expose page types so callers can map a logical section (e.g. Music) to its dynamic position. */
        get() {
            return types
        }

        // Uses the activity's rules, so the adapter and the menu filtering in setupPager agree on
        // which sections exist.
        init {
            types = this@ActivityMain.computeVisiblePages(tfsProfile);
        }

        // The second argument is false only for the library position.
        override fun createPage(position: Int): MainPage {
            return MainPage.create(position, position != types.indexOf(3))
        }

        override fun getCount(): Int {
            return types.size
        }

        // Returning false leaves the nav bar's checked state alone; the checked item is set in
        // onPageSelected once the pager moves. Ids for hidden sections give -1 and are ignored.
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            val id = item.itemId
            var targetPosition = -1

            if (id == R.id.navigation_music) targetPosition = types.indexOf(0)
            else if (id == R.id.navigation_video) targetPosition = types.indexOf(1)
            else if (id == R.id.navigation_podcasts) targetPosition = types.indexOf(2)
            else if (id == R.id.navigation_library) targetPosition = types.indexOf(3)

            if (targetPosition >= 0) {
                viewBinding.viewPager.setCurrentItem(targetPosition)
            }
            return false
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        // Checks the tab matching the new position, so swipes and programmatic moves keep the menu
        // in sync. The selected page is then notified.
        override fun onPageSelected(position: Int) {
            val musicPos = types.indexOf(0)
            if (position == musicPos) {
                viewBinding.navView.menu.findItem(R.id.navigation_music).isChecked = true
            } else if (position == types.indexOf(1)) {
                viewBinding.navView.menu.findItem(R.id.navigation_video).isChecked = true
            } else if (position == types.indexOf(2)) {
                viewBinding.navView.menu.findItem(R.id.navigation_podcasts).isChecked = true
            } else if (position == types.indexOf(3)) {
                viewBinding.navView.menu.findItem(R.id.navigation_library).isChecked = true
            }
            val page = getPageAt(viewBinding.viewPager.currentItem) as PageItem?
            page?.onSelected()
        }

        override fun onPageScrollStateChanged(state: Int) {
        }

        // Notifies the page, then refreshes its fragment 200 ms later if the fragment implements
        // Refreshable.
        override fun onNavigationItemReselected(item: MenuItem) {
            val page = getPageAt(viewBinding.viewPager.currentItem) as PageItem?
            if (page != null) {
                page.onReselected()
                viewBinding.navView.postDelayed(Runnable {
                    refreshFragment(page)
                }, 200)
            }
        }

        // Fragments that are not Refreshable are left untouched.
        private fun refreshFragment(page: PageItem) {
            val f = page.asFragment()
            if (f is Refreshable) {
                f.refreshData()
            }
        }
    }
}
