package ui

import android.content.res.Resources
import app.tfs.R

object ScreenUtils {
    /** The height of the now-playing mini player, progress bar included. */
    fun getMiniPlayerHeight(resources: Resources): Int = resources.getDimensionPixelSize(R.dimen.miniplayer_height)
}
