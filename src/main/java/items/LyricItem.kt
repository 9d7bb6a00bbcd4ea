package items

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import app.tfs.R
import app.tfs.model.LyricLine
import databinding.ItemLyricBinding

/** A lyric row: one timed line (dimmed unless highlighted) or the whole plain text. */
class LyricItem private constructor(private val line: LyricLine?, private val text: String?) : ListItem() {
    private var highlighted = false
    private var holder: Holder? = null

    constructor(line: LyricLine) : this(line, line.text)

    constructor(text: String?) : this(null, text)

    fun getLine(): LyricLine? = line

    fun isHighlighted(): Boolean = highlighted

    fun setHighlighted(highlighted: Boolean) {
        this.highlighted = highlighted
        holder?.let { bind(it) }
    }

    /** The holder the row was last bound to, null before it is shown. */
    fun holder(): Holder? = holder

    override fun id() = "lyric_${System.identityHashCode(this)}"

    override fun layoutId() = R.layout.item_lyric

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup) =
            ItemLyricBinding.inflate(inflater, parent, false).let { Holder(it.root, it) }

    override fun bind(holder: Holder) {
        this.holder = holder
        val view = (holder.binding as ItemLyricBinding).root
        view.text = text
        view.alpha = if (highlighted || line == null) 1f else 0.5f
        view.setTypeface(null, if (highlighted) Typeface.BOLD else Typeface.NORMAL)
    }
}
