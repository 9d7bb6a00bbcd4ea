package app.tfs.fragment

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.tfs.activity.BaseActivity
import app.tfs.model.TfsProfile
import com.bumptech.glide.Glide
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import mediaclient.ServiceConnector
import settings.AppSettings

/** Base of the app's fragments: a name, an optional title, subscriptions ended with the fragment. */
abstract class BaseFragment : Fragment() {
    private val disposables = CompositeDisposable()

    /** The screen's name in logs and reports. */
    open fun getScreenName(): String = javaClass.simpleName

    /** The title a host shows for this fragment, if any. */
    open fun getTitle(context: Context): String? = null

    /** The host screen's connection to the media service. */
    fun getPlayerConnection(): ServiceConnector = (requireActivity() as BaseActivity).mediaServiceConnection()

    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    /** Shows [profile]'s avatar (the current profile when null) in [view], [placeholder] while it loads. */
    fun loadAvatar(view: ImageView, profile: TfsProfile?, placeholder: Drawable?) {
        val shown = profile ?: AppSettings.currentProfile.get() ?: return
        Glide.with(view).load(shown.getImage().getLarge()).placeholder(placeholder).circleCrop().into(view)
    }

    /** Opens [fragment] over the current screen, in the host's overlay. */
    fun openFragment(fragment: Fragment) {
        (activity as? BaseActivity)?.openFragment(fragment)
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
