package items

import android.view.LayoutInflater
import android.view.ViewGroup
import app.tfs.R
import databinding.ItemDescriptionBinding

/** A text row; a collapsed one shows a few lines and opens fully on a tap. */
class DescriptionItem(private val text: String, private var collapsed: Boolean) : ListItem() {
    override fun id() = "description"

    override fun layoutId() = R.layout.item_description

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup) =
            ItemDescriptionBinding.inflate(inflater, parent, false).let { Holder(it.root, it) }

    override fun bind(holder: Holder) {
        val b = holder.binding as ItemDescriptionBinding
        b.text.text = text
        b.text.maxLines = if (collapsed) COLLAPSED_LINES else Int.MAX_VALUE
        b.root.setOnClickListener {
            collapsed = !collapsed
            b.text.maxLines = if (collapsed) COLLAPSED_LINES else Int.MAX_VALUE
        }
    }

    private companion object {
        const val COLLAPSED_LINES = 3
    }
}
