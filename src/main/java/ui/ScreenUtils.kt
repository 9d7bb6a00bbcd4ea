package ui

import android.content.res.Resources
import app.tfs.R

object ScreenUtils {
    /** The collapsed height of the now-playing sheet: the mini player (progress bar included) above the bottom bar drawn over it. */
    fun getMiniPlayerHeight(resources: Resources): Int =
        resources.getDimensionPixelSize(R.dimen.miniplayer_height) + resources.getDimensionPixelSize(R.dimen.bottom_nav_height)
}
