package form

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/** One form row: its main text view, with an optional title label beside or above it. */
class FormRow(
    private val textView: TextView,
    private val titleView: TextView? = null,
    orientation: Int = LinearLayout.HORIZONTAL,
) {
    val view: View = if (titleView == null) textView else LinearLayout(textView.context).apply {
        this.orientation = orientation
        addView(titleView)
        addView(textView)
    }

    fun title(title: String): FormRow = apply { titleView?.text = title }

    fun text(text: String): FormRow = apply { textView.text = text }

    fun buttonText(text: String): FormRow = apply { textView.text = text }
}
