package ui

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.tfs.R
import app.tfs.activity.BaseActivity
import app.tfs.model.TfsTile
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import items.ListItem
import items.TileItem

/**
 * A tile's details: title, subtitle, length and description. Outside the now-playing sheet it
 * also offers to play the tile; from the sheet the tile is already queued.
 */
class MediaInfoDialog(private val activity: FragmentActivity) {
    private var fromNowPlaying = false

    fun setFromNowPlaying(fromNowPlaying: Boolean) = apply { this.fromNowPlaying = fromNowPlaying }

    /** Shows the tile of a tile row; other rows have no details. */
    fun show(item: ListItem): AlertDialog? = (item as? TileItem)?.let { show(it.tile) }

    fun show(tile: TfsTile): AlertDialog {
        val details = listOfNotNull(
            tile.subtitle,
            if (tile.length != null) activity.getString(R.string.length) + ": " + tile.getLengthAsLongText(activity) else null,
            tile.description
        ).filter { it.isNotEmpty() }
        val builder = MaterialAlertDialogBuilder(activity)
            .setTitle(tile.title)
            .setMessage(details.joinToString("\n\n"))
            .setNegativeButton(R.string.close, null)
        if (!fromNowPlaying) {
            builder.setPositiveButton(R.string.play) { _, _ ->
                (activity as? BaseActivity)?.playItems(arrayListOf(tile), true, false, false, false, 0)
            }
        }
        return builder.show()
    }
}
