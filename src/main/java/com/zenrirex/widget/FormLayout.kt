/*
 * A vertical LinearLayout that acts as a form container and hands the creation of sections and
 * cells to a FormBuilder bound to itself. Content is inflated straight into this layout. When
 * shown in the layout editor, either constructor fills it with a sample form.
 */
package com.zenrirex.widget

import form.FormBuilder
import form.FormContainer
import form.FormRow
import form.FormSection
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout

class FormLayout : LinearLayout, FormContainer {

    /**
     * Created on first use and bound to this layout, which serves as its container.
     */
    val builder: FormBuilder by lazy { FormBuilder(this) }
    override var defaultSectionType: String = "FormSectionCard"

    /**
     * Pointing at this means sections are added as direct children of the layout.
     */
    private val contentLayout: ViewGroup = this

    override fun getInflateIntoLayout(): ViewGroup {
        return contentLayout
    }

    override fun realizeSection(
        section: FormSection,
        inflateInto: FormSection?,
    ): FormSection {
        return builder.realizeSection(section, inflateInto)
    }

    override fun realizeCell(
        row: FormRow,
        inflateInto: FormSection?,
    ): FormRow {
        return builder.realizeCell(row, inflateInto)
    }

    constructor(ctx: Context?, attrs: AttributeSet?) : super(ctx, attrs) {
        buildEditPreview()
    }

    constructor(ctx: Context?, attrs: AttributeSet?, defStyle: Int) : super(ctx, attrs, defStyle) {
        buildEditPreview()
    }

    // Shows a sample form in the layout editor
    private fun buildEditPreview() {
        // Set in both constructors before the edit-mode check, so runtime forms also stack
        // vertically and children may draw beyond the bounds.
        orientation = VERTICAL
        clipChildren = false
        clipToPadding = false
        // At runtime nothing is added here, and callers build the form through builder.
        if (isInEditMode) {
            val sectionA: FormSection = builder.addSection("Section 1")
            sectionA.addText().text("Form will be built programatically here")

            val section: FormSection = builder.addSection("Section")
            section.addSwitch().text("Switch")
            section.addLabelValue().title("Label").text("Value")
            section.addMultilineEdit().title("Multiline Edit")

            section.addBorderlessButton().buttonText("Borderless Button")
            // Added through the builder rather than a section, so it sits outside both sample
            // sections.
            builder.addPrimaryButton().buttonText("Primary Button")


        }
    }

}
