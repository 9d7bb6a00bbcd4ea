/*
 * Shows a tile's title and a separately supplied description in a bottom sheet dialog. newInstance
 * packs both strings into the arguments bundle, and onCreateView reads them back each time the
 * view is built, so they survive the fragment being re-created.
 */
package app.tfs.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import app.tfs.R
import app.tfs.model.TfsTile
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A bottom sheet with a tile's title and its full description. */
class DescriptionBottomSheet : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bottom_sheet_description, container, false)
        // requireArguments throws when the sheet was made without newInstance.
        view.findViewById<TextView>(R.id.tvDescriptionTitle).text = requireArguments().getString(ARG_TITLE)
        view.findViewById<TextView>(R.id.tvDescription).text = requireArguments().getString(ARG_DESCRIPTION)
        return view
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_DESCRIPTION = "description"

        fun newInstance(tile: TfsTile, description: String) = DescriptionBottomSheet().apply {
            arguments = bundleOf(ARG_TITLE to tile.title, ARG_DESCRIPTION to description)
        }
    }
}
