package items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** One row of an [adapter.ItemAdapter]: its view type is its layout, its holder wraps the row's binding. */
abstract class ListItem {
    /** Stable id of the row within its list. */
    abstract fun id(): String

    abstract fun layoutId(): Int

    abstract fun createHolder(inflater: LayoutInflater, parent: ViewGroup): Holder

    abstract fun bind(holder: Holder)

    /** A row view and the binding of its layout. */
    class Holder(itemView: View, val binding: Any) : RecyclerView.ViewHolder(itemView)

    interface Listener {
        fun onItemClick(item: ListItem, position: Int)

        /** A row's menu was asked for (a long press on a queue row); lists without row menus ignore it. */
        fun onItemMenuClick(item: ListItem, position: Int) {}
    }
}
