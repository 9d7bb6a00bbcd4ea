package items

import android.view.LayoutInflater
import android.view.ViewGroup
import app.tfs.R
import app.tfs.model.TfsTile
import com.bumptech.glide.Glide
import databinding.ItemTileBinding

/** A tile row: art, title and subtitle; a tap reports the tile's position in its list. */
class TileItem(val tile: TfsTile, private val position: Int, private val listener: ListItem.Listener) : ListItem() {
    private var queueItem = false

    /** A queue row is a compact list row and also opens its menu on a long press. */
    fun setQueueItem(queueItem: Boolean): TileItem {
        this.queueItem = queueItem
        return this
    }

    override fun id() = "tile_${tile.type}_${tile.id}"

    override fun layoutId() = if (queueItem) R.layout.item_tile_row else R.layout.item_tile

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup) =
            ItemTileBinding.bind(inflater.inflate(layoutId(), parent, false)).let { Holder(it.root, it) }

    override fun bind(holder: Holder) {
        val b = holder.binding as ItemTileBinding
        b.title.text = tile.getTitle()
        b.subtitle.text = tile.getSubtitle()
        Glide.with(b.image).load(tile.getImage()?.getLarge()).placeholder(R.drawable.ic_tile_placeholder).into(b.image)
        b.root.setOnClickListener { listener.onItemClick(this, position) }
        if (queueItem) b.root.setOnLongClickListener { listener.onItemMenuClick(this, position); true }
    }
}
