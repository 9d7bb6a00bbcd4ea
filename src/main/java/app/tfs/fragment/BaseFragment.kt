package app.tfs.fragment

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.tfs.model.TfsProfile
import com.bumptech.glide.Glide
import settings.AppSettings

/** Base of the app's fragments. */
abstract class BaseFragment : Fragment() {

    open fun getScreenName(): String = javaClass.simpleName

    open fun getTitle(context: Context): String? = null

    /** Shows the profile's picture (the current profile when none is given), round. */
    fun loadAvatar(view: ImageView, profile: TfsProfile?, onClick: View.OnClickListener?) {
        val image = (profile ?: AppSettings.currentProfile.get())?.image
        Glide.with(view).load(image?.getBest(context) ?: image?.file).circleCrop().into(view)
        view.setOnClickListener(onClick)
    }
}
