package gesture

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image view that fits its image and can be pinch-zoomed and panned. */
class GestureImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    val gestureableViewTouchListener = GestureImageViewTouchListener(this)

    init {
        scaleType = ScaleType.MATRIX
        setOnTouchListener(gestureableViewTouchListener)
    }

    fun setGesturableListener(listener: GestureCallback) {
        gestureableViewTouchListener.callback = listener
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // Called from the superclass constructor, before the listener exists.
        @Suppress("SENSELESS_COMPARISON")
        if (gestureableViewTouchListener != null) gestureableViewTouchListener.reset()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        gestureableViewTouchListener.reset()
    }
}
