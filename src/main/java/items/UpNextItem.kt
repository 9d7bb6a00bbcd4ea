package items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.media3.common.Player
import app.tfs.R
import app.tfs.model.TfsTile
import databinding.ItemUpNextBinding
import player.MediaState

/** The "Up next" header of the queue: the next tile's title and the shuffle and repeat buttons. */
class UpNextItem(private val id: String, private var state: MediaState, private var next: TfsTile?, private val onClick: View.OnClickListener) : ListItem() {
    fun update(state: MediaState, next: TfsTile?) {
        this.state = state
        this.next = next
    }

    override fun id() = id

    override fun layoutId() = R.layout.item_up_next

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup) =
            ItemUpNextBinding.inflate(inflater, parent, false).let { Holder(it.root, it) }

    override fun bind(holder: Holder) {
        val b = holder.binding as ItemUpNextBinding
        b.tvUpNextTitle.text = next?.title
        b.btnShuffle.isActivated = state.isShuffleEnabled()
        b.btnRepeat.isActivated = state.getRepeatMode() != Player.REPEAT_MODE_OFF
        b.btnRepeat.setImageResource(if (state.getRepeatMode() == Player.REPEAT_MODE_ONE) R.drawable.repeat_one_time else R.drawable.repeat)
        b.btnShuffle.setOnClickListener(onClick)
        b.btnRepeat.setOnClickListener(onClick)
    }
}
