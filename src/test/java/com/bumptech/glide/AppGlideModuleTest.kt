/*
 * Checks that the app's Glide module installs cross-fade transitions for drawables and bitmaps by
 * default and leaves them out when TransitionConfig.disableTransitions is set. Glide is torn down
 * between the checks because the module is applied only when the Glide singleton is built.
 */
package com.bumptech.glide

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import config.TransitionConfig
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's MyAppGlideModule as Glide loads it (package-private GlideContext, hence this package). */
@RunWith(RobolectricTestRunner::class)
class AppGlideModuleTest {
    @Test
    fun crossFadeUnlessTransitionsDisabled() {
        val ctx = RuntimeEnvironment.getApplication()
        val glide = Glide.get(ctx).glideContext
        assertTrue(glide.getDefaultTransitionOptions(Drawable::class.java) is DrawableTransitionOptions)
        assertTrue(glide.getDefaultTransitionOptions(Bitmap::class.java) is BitmapTransitionOptions)
        // Tearing down makes the next Glide.get rebuild Glide and read the flag again.
        Glide.tearDown()
        TransitionConfig.disableTransitions = true
        try {
            assertFalse(Glide.get(ctx).glideContext.getDefaultTransitionOptions(Drawable::class.java) is DrawableTransitionOptions)
        } finally {
            // Resets the flag and Glide so that later tests get the default setup.
            TransitionConfig.disableTransitions = false
            Glide.tearDown()
        }
    }
}
