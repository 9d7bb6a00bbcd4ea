package common

import android.app.Activity
import app.tfs.activity.ActivityWebView
import config.TransitionConfig

/** The activity that shows archived web pages (the Control Center); none on Solo and Family Player builds. */
object SystemArchive {
    @JvmStatic
    fun getActivityClass(): Class<out Activity>? =
        if (TransitionConfig.IS_SOLO || TransitionConfig.IS_FAMILY_PLAYER) null else ActivityWebView::class.java
}
