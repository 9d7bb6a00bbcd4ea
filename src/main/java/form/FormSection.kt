/*
 * The layout starts with a title TextView. Each add method builds a row view and hands it to the
 * container's realizeCell, with this section as the target.
 */
package form

import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat

/** A titled group of rows; each add* call lays a new row out into it through the container. */
class FormSection(private val container: FormContainer, title: String) {
    /**
     * The context is taken from the container's layout when the section is created, so that layout
     * must already exist.
     */
    private val context = container.getInflateIntoLayout().context

    val layout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(TextView(context).apply { text = title })
    }

    fun addText() = row(FormRow(TextView(context)))

    fun addSwitch() = row(FormRow(SwitchCompat(context)))

    fun addLabelValue() = row(FormRow(TextView(context), TextView(context)))

    /**
     * A top-aligned editor at least three lines tall, with its title stacked above it because the
     * row is vertical.
     */
    fun addMultilineEdit() = row(FormRow(EditText(context).apply {
        minLines = 3
        gravity = Gravity.TOP
    }, TextView(context), LinearLayout.VERTICAL))

    fun addBorderlessButton() =
        row(FormRow(Button(context, null, android.R.attr.borderlessButtonStyle)))

    private fun row(row: FormRow) = container.realizeCell(row, this)
}
