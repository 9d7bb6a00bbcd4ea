/*
 * Shows lyric rows in a plain LinearLayout inside a ScrollView and scrolls so a chosen row sits
 * just above the vertical middle. setAdapter builds every row at once, and the scroll methods
 * reach a row's view through the LyricItem's holder. A row requested before sizes are known is
 * stored as pending and centered from onSizeChanged. Drags and wheel scrolls drop the pending row
 * and stamp lastUserScroll. Any running scroll animation is cancelled before each new positioning.
 */
package app.tfs.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import app.tfs.R
import adapter.ItemAdapter
import items.LyricItem

class ScrollViewLyrics : ScrollView {

    private var lyricsContainer: LinearLayout? = null

    private var scrollAnimator: ValueAnimator? = null

    /**
     * Row to center once sizes exist; every scroll request, drag or wheel scroll clears it.
     */
    private var pendingView: View? = null
    private var pendingAnimate = false
    /**
     * Last nonzero height seen; the container padding is reset only when this changes.
     */
    private var viewHeight = 0

    /**
     * Wall-clock millis of the last drag or wheel scroll; stays 0 until one happens.
     */
    var lastUserScroll: Long = 0

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr)

    fun setAdapter(adapter: ItemAdapter?) {
        // The container is found in onFinishInflate, so a call before inflation adds no rows.
        lyricsContainer?.removeAllViews()

        if (adapter != null) {
            for (i in 0 until adapter.itemCount) {
                val item = adapter.getItem(i)
                // Rows are created and bound once with no recycling, so each item's view stays
                // attached.
                val holder = adapter.createViewHolder(this, adapter.getItemViewType(i))
                adapter.bindViewHolder(holder, i)
                lyricsContainer?.addView(holder.itemView)
                // Binds again through the row itself, so a LyricItem keeps this holder.
                item?.bind(holder)
            }
        }

        // Cancel first so an animation from the old rows cannot move the scroll away from the top.
        scrollAnimator?.cancel()
        scrollTo(0, 0)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        lyricsContainer = findViewById<LinearLayout?>(R.id.recyclerViewLyrics)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // A zero height comes before layout; padding and centering wait for a real size.
        if (h <= 0) return
        var sizeChanged = false
        if (viewHeight != h) {
            viewHeight = h

            // Half-height padding lets the first and last lines reach the center
            val container = lyricsContainer
            if (container != null) {
                // For h = 1000 the container gets 500 px at top and bottom.
                val halfHeight = h / 2
                container.setPadding(0, halfHeight, 0, halfHeight)
            }

            sizeChanged = true
        }

        val viewToScroll = pendingView
        if (viewToScroll == null) return

        centerOnView(viewToScroll, pendingAnimate)

        // The new padding moves the rows only after the layout it requests, so the pending row is
        // centered again from a posted call.
        if (sizeChanged) {
            lyricsContainer?.post { recenterPending() }
        }
    }

    /**
     * Reads pendingView when the post runs; if a user scroll cleared it, centerOnView only cancels
     * the animation.
     */
    private fun recenterPending() {
        centerOnView(pendingView, pendingAnimate)
    }

    fun scrollToItem(item: LyricItem?) {
        pendingView = null
        if (item == null) return

        val holder = item.holder()
        val view = holder?.itemView

        // Centering with zero sizes would give a wrong target, so the row waits for onSizeChanged.
        if (view == null || height <= 0 || view.height <= 0) {
            pendingView = view
            pendingAnimate = false
            return
        }

        centerOnView(view, false)
        scrollTo(0, computeCenterY(view))
    }

    fun smoothScrollToItem(item: LyricItem?) {
        pendingView = null
        if (item == null) return

        val holder = item.holder()
        val view = holder?.itemView

        if (view == null || height <= 0 || view.height <= 0) {
            pendingView = view
            pendingAnimate = true
            return
        }

        centerOnView(view, true)
    }

    private fun centerOnView(view: View?, animate: Boolean) {
        scrollAnimator?.cancel()
        if (view == null) return

        val targetY = computeCenterY(view)
        if (animate) {
            animateScrollTo(targetY, 500)
            return
        }

        scrollTo(0, targetY)
    }

    private fun computeCenterY(view: View): Int {
        // Example: view.top 900, height 600, view.height 60 gives 900 - 300 + 30 = 630, then 710
        // after the offset, which puts the row 80 px above the middle.
        var targetY =
            view.top - (height / 2) + (view.height / 2)
        val offsetPx = 80

        targetY += offsetPx
        return targetY
    }

    private fun animateScrollTo(targetY: Int, durationMs: Long) {
        // Starting from the current scrollY keeps the motion continuous; the animator is stored so
        // the next request can cancel it.
        val animator = ValueAnimator.ofInt(scrollY, targetY)
        animator.duration = durationMs
        animator.addUpdateListener { animation -> applyAnimatedScroll(animation) }
        animator.start()
        scrollAnimator = animator
    }

    private fun applyAnimatedScroll(animation: ValueAnimator) {
        scrollTo(0, animation.animatedValue as Int)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Only moves count, so a tap does not drop a pending row.
        if (ev.action == MotionEvent.ACTION_MOVE) {
            lastUserScroll = System.currentTimeMillis()
            pendingView = null
        }
        return super.onTouchEvent(ev)
    }

    // A wheel or rotary scroll comes as a generic motion event, never to onTouchEvent.
    override fun onGenericMotionEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_SCROLL) {
            lastUserScroll = System.currentTimeMillis()
            pendingView = null
        }
        return super.onGenericMotionEvent(ev)
    }
}
