/*
 * Shows the photos handed over in the launching intent as a swipeable full-screen pager. Each page
 * loads its photo's large image into a zoomable view and hides the page spinner whether the load
 * succeeds or fails. While the image is zoomed, it keeps the touches from the pager, and an edge
 * swipe then turns the page by one through moveToPage. The photo list is parsed once and shared by
 * the adapter's page count, its pages and the bounds check in moveToPage.
 */
package app.tfs.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import app.tfs.model.TfsPhoto
import pager.PhotoPagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.annotations.SerializedName
import databinding.ActivitySlideshowBinding
import databinding.ImagePageBinding
import images.ImageTarget
import util.Json
import gesture.GestureCallback
import args.ArgsExtractor
import args.ScreenNamed

class ActivitySlideshow : BaseActivity(), ScreenNamed {

    private lateinit var binding: ActivitySlideshowBinding

    private val gson = Json.gson()

    /**
     * Parsed on first access, which comes after the intent is set, and reused by every page and by
     * getCount, so the JSON is read once per activity.
     */
    private val args by lazy {
        ArgsExtractor.extract<ActivitySlideshow.MyArgs>(
            "JSON_ARGUMENTS",
            this.intent?.extras,
            ActivitySlideshow.MyArgs::class,
            gson,
            null
        )
    }

    override val screenName: String
        get() = "ActivitySlideshow"

    /**
     * Rejects any target outside the list. For example, with 5 images, page 4 plus 1 gives 5 and
     * is ignored, and page 0 minus 1 gives -1 and is ignored. Otherwise it scrolls with animation.
     */
    private fun moveToPage(movement: Int) {
        val nextPos = binding.viewPager.currentItem + movement
        if (nextPos < 0 || nextPos >= args.images.size) return
        binding.viewPager.setCurrentItem(nextPos, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySlideshowBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.buttonClose.setOnClickListener(::onBackClicked)

        binding.viewPager.adapter = object : PhotoPagerAdapter() {
            override fun createPage(pos: Int, container: ViewGroup): View {
                // This local binding shadows the activity's binding, so inside createPage and its
                // callbacks "binding" means the page, while moveToPage still uses the activity's
                // pager.
                val binding = ImagePageBinding.inflate(
                    LayoutInflater.from(container.context),
                    container,
                    false
                )

                binding.progress.show()

                // getOrNull covers a position outside the list. A missing photo or a photo without
                // a large URL goes to the else branch.
                val photo = args.images.getOrNull(pos)
                if (photo?.getLarge() != null) {
                    // The image is loaded at SIZE_ORIGINAL in both directions, so Glide does not
                    // scale the bitmap down to the view's size.
                    Glide.with(binding.imageView)
                        .asBitmap()
                        .listener(object : RequestListener<Bitmap> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Bitmap>,
                                isFirstResource: Boolean
                            ): Boolean {
                                binding.progress.hide()
                                // Returning false lets Glide carry on with its normal failure
                                // handling on the target; the listener only stops the spinner.
                                return false
                            }

                            override fun onResourceReady(
                                resource: Bitmap,
                                model: Any,
                                target: Target<Bitmap>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                binding.progress.hide()
                                return false
                            }
                        })
                        .load(photo.getLarge())
                        .into(
                            ImageTarget(
                                binding.imageView,
                                Target.SIZE_ORIGINAL,
                                Target.SIZE_ORIGINAL
                            )
                        )
                } else {
                    binding.progress.hide()
                    // Clears the view so the page shows nothing instead of a spinner or another
                    // image.
                    binding.imageView.setImageDrawable(null)
                }

                binding.imageView.setGesturableListener(
                    object : GestureCallback {

                        // Holds the last value sent to the parent, which onSwipe checks.
                        var preventSwipe = false

                        // While the image handles the gesture itself, the pager must not intercept the touches
                        fun setSwipePrevention(prevent: Boolean) {
                            preventSwipe = prevent
                            binding.imageView.parent.requestDisallowInterceptTouchEvent(prevent)
                        }

                        override fun onGestureEnd(px: Float, py: Float) {
                            setSwipePrevention(false)
                        }

                        // On every update the pager is blocked only while the image is zoomed, so
                        // an unzoomed drag still reaches the pager.
                        override fun onGestureUpdate(px: Float, py: Float) {
                            setSwipePrevention(binding.imageView.gestureableViewTouchListener.isZoomed())
                        }

                        // When not zoomed, it returns false and the pager swipes on its own. When
                        // zoomed, a swipe with positive px at the left edge goes back one page,
                        // and one with negative px at the right edge goes forward one page.
                        // Returning true marks the swipe as handled.
                        override fun onSwipe(left: Boolean, up: Boolean, px: Float, py: Float): Boolean {
                            if (!preventSwipe) return false

                            if (binding.imageView.gestureableViewTouchListener.isAtLeftEdge() && px > 0) {
                                moveToPage(-1)
                                return true
                            } else if (binding.imageView.gestureableViewTouchListener.isAtRightEdge() && px < 0) {
                                moveToPage(+1)
                                return true
                            } else {
                                return false
                            }
                        }


                    }
                )

                return binding.root
            }

            // Uses the same parsed list as moveToPage's bounds check, so both agree on the last
            // page.
            override fun getCount(): Int {
                return args.images.size
            }
        }
    }

    @Keep
    data class MyArgs(
        @SerializedName("images")
        val images: List<TfsPhoto>
    )

    /**
     * The close button only finishes this activity.
     */
    private fun onBackClicked(ignored: View) {
        finish()
    }
}
