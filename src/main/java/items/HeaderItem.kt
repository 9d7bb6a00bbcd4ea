package items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import app.tfs.R
import databinding.ItemHeaderBinding

/** A header row: an optional icon and a title, optionally clickable. */
class HeaderItem(private val title: String) : ListItem() {
    @DrawableRes
    private var icon = 0
    private var clickListener: ((View?) -> Unit)? = null

    fun withIcon(@DrawableRes icon: Int): HeaderItem {
        this.icon = icon
        return this
    }

    fun withClickListener(listener: (View?) -> Unit): HeaderItem {
        clickListener = listener
        return this
    }

    override fun id() = "header_$title"

    override fun layoutId() = R.layout.item_header

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup) =
            ItemHeaderBinding.inflate(inflater, parent, false).let { Holder(it.root, it) }

    override fun bind(holder: Holder) {
        val b = holder.binding as ItemHeaderBinding
        b.title.text = title
        b.icon.visibility = if (icon != 0) View.VISIBLE else View.GONE
        if (icon != 0) b.icon.setImageResource(icon)
        val l = clickListener
        b.root.isClickable = l != null
        b.root.setOnClickListener(l?.let { { v: View? -> it(v) } })
    }
}
