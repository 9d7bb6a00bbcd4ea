/*
 * Setters chain and only record state. show() reads it once to build the sheet, so titles or items
 * added after show() don't reach the open dialog.
 */
package widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import app.tfs.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A bottom-sheet menu: a title over one row per item. Each row is inflated from the item layout
 * (`tvItemTitle`, `tvItemSubtitle`), passed to the binder, and a tap reports the item and closes.
 */
class MenuBuilder(private val context: Context, @LayoutRes private val layout: Int) {
    /**
     * A tap hands id and data back to the listener; data may be null.
     */
    class Item(val id: Int, val title: String, val subtitle: String?, val data: Any?)

    private var title: String? = null
    @LayoutRes
    private var itemLayout: Int = R.layout.view_bottom_sheet_item_twoline_with_check
    private var binder: ((View, Item) -> Unit)? = null
    private var listener: ((Int, Any?) -> Unit)? = null
    private val items = ArrayList<Item>()

    fun setTitle(title: String) = apply { this.title = title }

    fun setItemLayout(@LayoutRes layout: Int) = apply { itemLayout = layout }

    fun setItemBinder(binder: (convertView: View, item: Item) -> Unit) = apply { this.binder = binder }

    fun addItem(id: Int, title: String, subtitle: String?, data: Any?) = apply { items.add(Item(id, title, subtitle, data)) }

    fun setOnItemSelectedListener(listener: (id: Int, data: Any?) -> Unit) = apply { this.listener = listener }

    fun show(): BottomSheetDialog {
        val dialog = BottomSheetDialog(context)
        val inflater = LayoutInflater.from(context)
        // The layout given to the constructor must contain tvMenuTitle and layMenuItems. It is
        // inflated without a parent because setContentView later attaches it to the dialog.
        val view = inflater.inflate(layout, null)
        val titleView = view.findViewById<TextView>(R.id.tvMenuTitle)
        titleView.text = title
        // Only a null title hides the title view. An empty string keeps it visible with no text.
        titleView.visibility = if (title == null) View.GONE else View.VISIBLE
        val container = view.findViewById<LinearLayout>(R.id.layMenuItems)
        for (item in items) {
            // Passing the container with attachToRoot false applies its layout params to the row.
            // The row is attached by addView only after binding.
            val row = inflater.inflate(itemLayout, container, false)
            row.findViewById<TextView>(R.id.tvItemTitle).text = item.title
            val subtitle = row.findViewById<TextView>(R.id.tvItemSubtitle)
            subtitle.text = item.subtitle
            subtitle.visibility = if (item.subtitle == null) View.GONE else View.VISIBLE
            // The binder runs after the default title and subtitle are set, so it can override
            // them or fill other views of the row.
            binder?.invoke(row, item)
            row.setOnClickListener {
                // The sheet closes before the listener runs. Without a listener, a tap only closes
                // it.
                dialog.dismiss()
                listener?.invoke(item.id, item.data)
            }
            container.addView(row)
        }
        dialog.setContentView(view)
        dialog.show()
        return dialog
    }
}
