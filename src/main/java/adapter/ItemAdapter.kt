/*
 * Feeds a RecyclerView one flat list: header rows first, then item rows. Positions below the
 * header count map to headers, and the rest are offset into the items. Every change replaces or
 * clears a list and then redraws everything.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import items.ListItem

/** Shows header rows, then the list's rows; each row's layout is its view type. */
class ItemAdapter(items: List<ListItem> = emptyList()) : RecyclerView.Adapter<ListItem.Holder>() {
    private val headers = ArrayList<ListItem>()
    private val items = ArrayList<ListItem>(items)

    init {
        setHasStableIds(true)
    }

    fun addHeader(item: ListItem) {
        headers.add(item)
        notifyDataSetChanged()
    }

    fun clearHeaders() {
        headers.clear()
        notifyDataSetChanged()
    }

    fun setItems(items: List<ListItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Example: with 2 headers and 5 items, position 3 maps to items[1], and position 7 or beyond
     * gives null.
     */
    fun getItem(position: Int): ListItem? =
            if (position < headers.size) headers.getOrNull(position) else items.getOrNull(position - headers.size)

    override fun getItemCount() = headers.size + items.size

    override fun getItemId(position: Int) = getItem(position)!!.id().hashCode().toLong()

    override fun getItemViewType(position: Int) = getItem(position)!!.layoutId()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItem.Holder {
        // A view type carries no row, so the first row with that layout id builds the holder for
        // every row sharing the layout.
        val item = (headers + items).first { it.layoutId() == viewType }
        return item.createHolder(LayoutInflater.from(parent.context), parent)
    }

    override fun onBindViewHolder(holder: ListItem.Holder, position: Int) {
        getItem(position)!!.bind(holder)
    }
}
