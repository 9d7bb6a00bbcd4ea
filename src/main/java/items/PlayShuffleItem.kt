package items

import android.view.LayoutInflater
import android.view.ViewGroup
import app.tfs.R
import databinding.ItemPlayShuffleBinding

/** The Play / Shuffle row above a playable list, with the list's item count. */
class PlayShuffleItem(private val id: String, private var count: Int, private val listener: Listener) : ListItem() {

    interface Listener {
        fun playFromPosition(shuffle: Boolean, startPosition: Int)
    }

    fun setCount(count: Int) {
        this.count = count
    }

    override fun id() = id

    override fun layoutId() = R.layout.item_play_shuffle

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup) =
            ItemPlayShuffleBinding.inflate(inflater, parent, false).let { Holder(it.root, it) }

    override fun bind(holder: Holder) {
        val b = holder.binding as ItemPlayShuffleBinding
        b.count.text = b.root.resources.getQuantityString(R.plurals.x_items, count, count)
        b.btnPlay.setOnClickListener { listener.playFromPosition(false, 0) }
        b.btnShuffle.setOnClickListener { listener.playFromPosition(true, 0) }
    }
}
