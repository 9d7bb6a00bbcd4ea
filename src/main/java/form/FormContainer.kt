package form

import android.view.ViewGroup

/** A view group that a [FormBuilder] lays its sections and rows out into. */
interface FormContainer {
    /** "FormSectionCard" puts each section on a card; any other type lays it out plainly. */
    var defaultSectionType: String

    fun getInflateIntoLayout(): ViewGroup

    fun realizeSection(section: FormSection, inflateInto: FormSection?): FormSection

    fun realizeCell(row: FormRow, inflateInto: FormSection?): FormRow
}
