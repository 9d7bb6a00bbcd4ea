/*
 * Configures Glide for the whole app: unless TransitionConfig.disableTransitions is set, Drawable
 * and Bitmap loads cross-fade by default, and otherwise no default transition is added here.
 */
package app.tfs.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.module.AppGlideModule

import config.TransitionConfig

@GlideModule
class MyAppGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // The flag is read when Glide builds its options, so it must be set before Glide is first
        // used.
        if (!TransitionConfig.disableTransitions) {
            builder.setDefaultTransitionOptions(
                Drawable::class.java,
                DrawableTransitionOptions.withCrossFade()
            )
            builder.setDefaultTransitionOptions(
                Bitmap::class.java,
                BitmapTransitionOptions.withCrossFade()
            )
        }
        super.applyOptions(context, builder)
    }
}
