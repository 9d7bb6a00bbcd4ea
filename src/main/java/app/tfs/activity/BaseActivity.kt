package app.tfs.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import app.tfs.media.AppMediaService
import app.tfs.media.TfsMediaManager
import app.tfs.media.TfsMediaSource
import app.tfs.model.TfsTile
import args.ScreenNamed
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import api.ApiClient
import app.tfs.R
import app.tfs.fragment.SectionFragment
import app.tfs.web.error.ApiError
import config.AppConfig
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import mediaclient.ServiceConnector
import player.PlaybackController
import pages.BackHandler
import settings.AppSettings
import ui.MainPage

/** Base of the app's screens; each one names itself through [screenName]. */
abstract class BaseActivity : AppCompatActivity(), ScreenNamed {

    abstract override val screenName: String

    private val disposables = CompositeDisposable()
    private val mediaConnection by lazy { ServiceConnector(this, AppMediaService::class.java) }
    private val controller by lazy { PlaybackController(mediaConnection) }

    /** The container the screen's own fragments go into. */
    open val fragmentContainerId: Int
        get() = android.R.id.content

    /** The page shown now; screens without pages have none. */
    open val currentPage: BackHandler?
        get() = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!handleBack()) {
                    // Nothing left to step back through: let the activity leave.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /** Ties [d] to this activity: it is disposed when the activity is destroyed. */
    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    /** The screen's one connection to the media service; released with the screen. */
    fun mediaServiceConnection(): ServiceConnector = mediaConnection

    fun getPlaybackController(): PlaybackController = controller

    /**
     * Plays [items] from [startPosition]; the tiles are marked as queued ([inActualQueue]) or as
     * autoplay tiles ([fromAutoplay]), and their sources as recommended ([fromRecommended]).
     */
    open fun playItems(items: ArrayList<TfsTile>?, inActualQueue: Boolean, shuffle: Boolean, fromRecommended: Boolean, fromAutoplay: Boolean, startPosition: Int) {
        if (items.isNullOrEmpty()) return
        val sources = items.map { tile ->
            tile.inActualQueue = inActualQueue
            tile.fromAutoplay = fromAutoplay
            TfsMediaSource(this, tile, fromRecommended)
        }
        getPlaybackController().play(sources, startPosition, shuffle)
        if (!fromAutoplay) TfsMediaManager.loadAutoplayTiles(items)
    }

    /** Keeps the screen on while media is active. */
    fun setKeepScreenAwake(keep: Boolean) {
        if (keep) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /** The activity-wide state its fragments share; [SharedViewModel.isWorking] drives the busy indicator. */
    fun sharedViewModel(): SharedViewModel = ViewModelProvider(this)[SharedViewModel::class.java]

    fun showProgress(show: Boolean) {
        sharedViewModel().isWorking.value = show
    }

    open fun hasFullscreenStatusBar(): Boolean = false

    open fun hasFullscreenNavigationBar(): Boolean = false

    /** Hides or shows the system bars as the screen's current state asks. */
    fun updateSystemBars() {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        if (hasFullscreenStatusBar()) controller.hide(WindowInsetsCompat.Type.statusBars()) else controller.show(WindowInsetsCompat.Type.statusBars())
        if (hasFullscreenNavigationBar()) controller.hide(WindowInsetsCompat.Type.navigationBars()) else controller.show(WindowInsetsCompat.Type.navigationBars())
    }

    override fun onResume() {
        super.onResume()
        updateSystemBars()
    }

    /** Checks the session against the API: back to the main screen when it answers, a message when not. */
    fun reconnect() {
        showProgress(true)
        addDisposable(ApiClient.service().getProfilesForLogin()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                showProgress(false)
                response.max_offline_days?.let { AppSettings.maxOfflineDays.set(it) }
                startActivity(Intent(this, AppConfig.getMainActivityClass()))
                finish()
            }, { e ->
                showProgress(false)
                ApiError(e).handleAndShowDialog(this)
            }))
    }

    /** Takes one back step; false when the activity should leave. */
    open fun handleBack(): Boolean = getActiveFragment()?.handleBack() ?: false

    open fun getActiveFragment(): BackHandler? = currentPage

    /** Leaves every screen opened over the home screen. */
    open fun resetToHome() {
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun findFragment(containerId: Int): Fragment? = supportFragmentManager.findFragmentById(containerId)

    fun findHandler(containerId: Int): BackHandler? = findFragment(containerId) as? BackHandler

    /** Puts [fragment] into the container, or empties the container when it is null. */
    fun replaceFragment(containerId: Int, fragment: Fragment?) {
        val transaction = supportFragmentManager.beginTransaction()
        if (fragment != null) {
            transaction.replace(containerId, fragment)
        } else {
            transaction.remove(findFragment(containerId) ?: return)
        }
        transaction.commitNow()
    }

    /** Opens [fragment] in the overlay over the pages (over the content where there is none); back returns to what it showed before. */
    open fun openFragment(fragment: Fragment) {
        if (findViewById<View>(R.id.fragmentContainerViewOverlay) == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit()
            return
        }
        val overlay = findFragment(R.id.fragmentContainerViewOverlay) as? MainPage
            ?: MainPage.create(-1, true).also { replaceFragment(R.id.fragmentContainerViewOverlay, it) }
        overlay.open(fragment)
    }

    /** Opens what a link `/(preview|app)/<type>/<collection|artist|category>/<id>` points at in its list. */
    fun handleMediaIntent(data: Uri) {
        val path = data.pathSegments
        val id = path.getOrNull(3)?.toLongOrNull() ?: return
        if (path[2] !in listOf("collection", "artist", "category")) return
        openFragment(SectionFragment.listFragment(path[2], path[1], id, null))
    }

    /** The now-playing sheet; screens without one return null. */
    open fun getBottomSheet(): LinearLayout? = null

    open fun getNavView(): BottomNavigationView? = null

    /** The strip behind the system navigation bar, under the bottom bar. */
    open fun getSystemNavBarBg(): View? = null

    /** Shows the library; screens without one have nothing to show. */
    open fun showLibrary() {}

    /** Shows the now-playing sheet for what plays; screens without the sheet have nothing to do. */
    open fun refreshNowPlaying() {}

    /** Brings the now-playing sheet back to its mini player; screens without the sheet have nothing to do. */
    open fun updateNowPlaying() {}

    class SharedViewModel : ViewModel() {
        val isWorking = MutableLiveData(false)
    }
}
