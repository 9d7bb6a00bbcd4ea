package util

import android.view.View
import android.widget.TextView

/** Sets the text and hides the view while there is none. */
fun TextView.applyText(text: CharSequence?) {
    this.text = text
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}
