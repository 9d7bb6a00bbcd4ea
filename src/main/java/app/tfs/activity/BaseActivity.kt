package app.tfs.activity

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import api.ApiClient
import app.tfs.web.error.ApiError
import config.AppConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import settings.AppSettings

/** Base of the app's screens; each one names itself through [screenName]. */
abstract class BaseActivity : AppCompatActivity() {

    abstract val screenName: String

    /** The container the screen's own fragments go into. */
    open val fragmentContainerId: Int
        get() = android.R.id.content

    private val disposables = CompositeDisposable()

    /** State the screen's fragments share with it: [isWorking] drives its loading indicator. */
    class SharedViewModel : ViewModel() {
        val isWorking = MutableLiveData(false)
    }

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

    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    fun findFragment(containerId: Int): Fragment? = supportFragmentManager.findFragmentById(containerId)

    /** Puts the fragment into the container; null empties it. */
    fun replaceFragment(containerId: Int, fragment: Fragment?) {
        val transaction = supportFragmentManager.beginTransaction()
        if (fragment != null) {
            transaction.replace(containerId, fragment)
        } else {
            findFragment(containerId)?.let { transaction.remove(it) }
        }
        transaction.commitNow()
    }

    /** Checks the session against the API: back to the main screen when it answers, a message when not. */
    fun reconnect() {
        showProgress(true)
        addDisposable(ApiClient.service().getProfilesForLogin()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                showProgress(false)
                AppSettings.lastOnlineTime.set(System.currentTimeMillis())
                response.max_offline_days?.let { AppSettings.maxOfflineDays.set(it) }
                startActivity(Intent(this, AppConfig.getMainActivityClass()))
                finish()
            }, { e ->
                showProgress(false)
                ApiError(e).handleAndShowDialog(this)
            }))
    }
}
