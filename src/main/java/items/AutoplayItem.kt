package items

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import app.tfs.R
import app.tfs.media.TfsMediaManager
import databinding.ItemAutoplayBinding

/** The autoplay switch of the queue; it shows the stored setting and reports each toggle. */
class AutoplayItem(private val id: String, private val listener: CompoundButton.OnCheckedChangeListener) : ListItem() {
    override fun id() = id

    override fun layoutId() = R.layout.item_autoplay

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup) =
            ItemAutoplayBinding.inflate(inflater, parent, false).let { Holder(it.root, it) }

    override fun bind(holder: Holder) {
        val switch = (holder.binding as ItemAutoplayBinding).root
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = TfsMediaManager.isAutoplayEnabled()
        switch.setOnCheckedChangeListener(listener)
    }
}
