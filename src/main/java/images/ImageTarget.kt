package images

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/** A Glide bitmap target of a given size that shows the bitmap (and placeholders) in [view]. */
class ImageTarget(private val view: ImageView, width: Int, height: Int) : CustomTarget<Bitmap>(width, height) {

    /** Without a placeholder the current image stays until the new one arrives. */
    override fun onLoadStarted(placeholder: Drawable?) {
        if (placeholder != null) view.setImageDrawable(placeholder)
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        view.setImageBitmap(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        view.setImageDrawable(errorDrawable)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        view.setImageDrawable(placeholder)
    }
}
