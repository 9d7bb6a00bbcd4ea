/*
 * addSection and addPrimaryButton create views in the container's context and leave placement to
 * the container's own realize methods. realizeSection and realizeCell add a view to the given
 * section's layout, or to the container's layout when there is no section. A section is wrapped in
 * a MaterialCardView when the container's type is FormSectionCard.
 */
package form

import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.card.MaterialCardView

/** Builds a form in code into a [FormContainer]: sections with rows, and buttons below them. */
class FormBuilder(private val container: FormContainer) {

    fun addSection(title: String): FormSection =
        container.realizeSection(FormSection(container, title), null)

    fun addPrimaryButton(): FormRow =
        container.realizeCell(FormRow(Button(container.getInflateIntoLayout().context)), null)

    fun realizeSection(section: FormSection, inflateInto: FormSection?): FormSection {
        val view = if (container.defaultSectionType == "FormSectionCard") {
            // The card becomes the parent of the section's layout, so that layout cannot also be
            // added elsewhere.
            MaterialCardView(section.layout.context).apply { addView(section.layout) }
        } else {
            section.layout
        }
        parentOf(inflateInto).addView(view)
        return section
    }

    fun realizeCell(row: FormRow, inflateInto: FormSection?): FormRow {
        parentOf(inflateInto).addView(row.view)
        return row
    }

    private fun parentOf(section: FormSection?): ViewGroup =
        section?.layout ?: container.getInflateIntoLayout()
}
