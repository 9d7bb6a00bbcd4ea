package util

import android.view.View
import android.widget.TextView

/** Null means false. */
fun Boolean?.isTrue(): Boolean = this == true

/** Sets the text and hides the view while there is none. */
fun TextView.applyText(text: CharSequence?) {
    this.text = text
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}
