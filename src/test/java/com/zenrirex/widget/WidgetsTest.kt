/*
 * Exercises the custom widgets under Robolectric with native graphics, so bitmaps and pixels are
 * real. Each test builds its widget and often mounts it with show() at a fixed pixel size so that
 * layout runs. It then drives the widget with clicks, synthetic touch events from touch(), or
 * looper time from idle(). texts() flattens a view tree into its visible strings, and pages() is a
 * minimal pager adapter.
 */
package com.zenrirex.widget

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import app.tfs.R
import app.tfs.util.RoundMaterialCardView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import io.reactivex.rxjava3.subjects.PublishSubject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Replaces the activity's content with a frame holding the view at exactly w by h pixels, then
     * idles so layout completes before the test reads any sizes.
     */
    private fun <T : View> show(view: T, w: Int = 400, h: Int = 300): T {
        activity.setContentView(FrameLayout(activity).apply { addView(view, w, h) })
        idle()
        return view
    }

    /**
     * Moves the main looper's clock ahead by ms and runs what is then due; with 0 it just runs
     * what is pending.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Events use down time 0 and event time t; with intercept the event goes to
     * onInterceptTouchEvent, which needs a ViewGroup, otherwise it goes to onTouchEvent.
     */
    private fun touch(v: View, action: Int, x: Float, y: Float, t: Long = 0, intercept: Boolean = true): Boolean {
        val ev = MotionEvent.obtain(0, t, action, x, y, 0)
        return if (intercept) (v as ViewGroup).onInterceptTouchEvent(ev) else v.onTouchEvent(ev)
    }

    /**
     * Walks the tree depth-first, so the strings come out in view order; buttons and edit fields
     * count as TextViews.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Each page is an empty TextView that also serves as its own key object.
     */
    private fun pages(n: Int) = object : PagerAdapter() {
        override fun getCount() = n
        override fun isViewFromObject(view: View, obj: Any) = view === obj
        override fun instantiateItem(container: ViewGroup, position: Int) =
            TextView(activity).also { container.addView(it) }
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
    }

    @Test
    fun toggleCardGroupKeepsOneCardCheckedAndTellsItsListener() {
        val group = ToggleCardGroup(activity, null)
        val (a, b) = (1..2).map { n -> ToggleCard(activity, null).apply { id = n; group.addView(this) } }
        val told = mutableListOf<Int>()
        group.setOnCheckedChangeListener { _, id -> told += id }
        a.performClick()
        b.performClick()
        assertTrue(!a.isChecked && b.isChecked)
        b.performClick() // a reselect keeps the card checked
        assertTrue(b.isChecked)
        group.setAllowReselectBlank(true)
        b.performClick()
        assertEquals(View.NO_ID, group.checkedId)
        group.check(1)
        assertTrue(a.isChecked)
        group.addView(ToggleCard(activity, null).apply { id = 3; isChecked = true })
        assertTrue(!a.isChecked && group.checkedId == 3)
        // The list holds 1 and 2 from the clicks, nothing for the plain reselect, -1 for the blank
        // reselect, 1 from check, and 3 from the added checked card, which also unchecked card 1.
        assertEquals(listOf(1, 2, -1, 1, 3), told)
        // A card left with no id cannot join the group.
        assertThrows(IllegalStateException::class.java) { group.addView(ToggleCard(activity, null)) }
    }

    @Test
    fun passFocusLinearLayoutForwardsTapsToItsTarget() {
        // focusId is given as an attribute pointing at the edit field's id.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.focusId, "@android:id/edit").build()
        val row = PassFocusLinearLayout(activity, attrs)
        val edit = EditText(activity).apply { id = android.R.id.edit }
        val button = Button(activity).apply { id = android.R.id.button1 }
        row.addView(edit)
        row.addView(button) // another id does not take over the focusId target
        show(row)
        var rowClicks = 0
        var buttonClicks = 0
        row.setOnClickListener { rowClicks++ }
        button.setOnClickListener { buttonClicks++ }
        // The first tap moves focus to the edit field and still runs the row's own listener.
        row.performClick()
        assertTrue(edit.hasFocus())
        row.setFocusChild(button)
        row.performClick()
        // After setFocusChild the tap reaches the button, and the row counts both taps.
        assertEquals(1, buttonClicks)
        assertEquals(2, rowClicks)
    }

    @Test
    fun recyclerViewCardsKeepsItsBasePaddingAndAddsDividersOnce() {
        val list = RecyclerViewCards(activity, null)
        list.setPadding(1, 2, 3, 4)
        show(list)
        // Padding set after layout replaces the base values instead of adding to them.
        list.setPadding(5, 6, 7, 8)
        assertEquals(listOf(5, 6, 7, 8), listOf(list.paddingLeft, list.paddingTop, list.paddingRight, list.paddingBottom))
        assertFalse(list.clipToPadding)
        list.setUpVertical(true)
        list.setUpVertical(true)
        // Calling setUpVertical twice leaves a single divider decoration.
        assertEquals(1, list.itemDecorationCount)
    }

    @Test
    fun recyclerViewCardsCentresItsColumnOnlyWhenWide() {
        val list = show(RecyclerViewCards(activity, null), 1000).apply { setPadding(1, 2, 3, 4) }
        list.setCenterColumn(true)
        // At 1000 px wide the side paddings become 64 each; once the width shrinks to 500 px, the
        // base values 1 and 3 return.
        assertEquals(listOf(64, 64), listOf(list.paddingLeft, list.paddingRight))
        list.layoutParams.width = 500
        list.requestLayout()
        idle()
        assertEquals(listOf(1, 3), listOf(list.paddingLeft, list.paddingRight))
    }

    @Test
    fun roundImageViewAndCardAreRound() {
        val src = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val image = show(RoundImageView(activity, null), 100, 100)
        // A 200 by 100 red bitmap in a 100 by 100 view comes back 100 wide, transparent in the
        // corner and red in the middle, so it is cropped and masked round.
        image.setImageBitmap(src)
        val round = (image.drawable as android.graphics.drawable.BitmapDrawable).bitmap
        assertEquals(100, round.width)
        assertEquals(Color.TRANSPARENT, round.getPixel(2, 2))
        assertEquals(Color.RED, round.getPixel(50, 50))
        // A 120 px square card gets half its side as its corner radius.
        assertEquals(60f, show(RoundMaterialCardView(activity, null), 120, 120).radius)
    }

    @Test
    fun rxAwareViewSubscribesWhileAttached() {
        val view = RxAwareView(activity, null)
        val source = PublishSubject.create<Int>()
        val seen = mutableListOf<Any>()
        view.addSubscription(source) { seen += it }
        // The source is registered before the view is attached, so it has no observer yet.
        assertFalse(source.hasObservers())
        show(view)
        // Waits until the subscription made on attach is in place; the value reaches the callback
        // only after the main looper idles.
        while (!source.hasObservers()) Thread.sleep(5)
        source.onNext(1)
        idle()
        assertEquals(listOf<Any>(1), seen)
        activity.setContentView(View(activity)) // detach
        // Replacing the content detaches the view and drops the subscription.
        assertFalse(source.hasObservers())
    }

    @Test
    fun safeSliderRepairsItsRangeInsteadOfCrashing() {
        val slider = show(SafeSlider(activity, null).apply { valueFrom = 0f; valueTo = 10f; value = 8f })
        val canvas = Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888))
        // Lowering valueTo below the value 8 clamps the value to 5 on the next draw.
        slider.valueTo = 5f
        slider.draw(canvas)
        assertEquals(5f, slider.value)
        slider.valueFrom = 8f // above valueTo
        // After a few draws, a valueFrom above valueTo is repaired by swapping the two.
        repeat(3) { slider.draw(canvas) }
        assertEquals(listOf(5f, 8f), listOf(slider.valueFrom, slider.valueTo))
    }

    @Test
    fun safeViewPagerReportsInsteadOfThrowing() {
        ShadowLog.clear()
        // A plain ViewPager throws when fakeDragBy runs without beginFakeDrag; this one logs a
        // single entry under the ErrorReporter tag instead.
        SafeViewPager(activity, null).fakeDragBy(10f) // no fake drag began
        assertEquals(1, ShadowLog.getLogsForTag("ErrorReporter").size)
    }

    @Test
    fun strictScrollViewPagerTakesOnlyHorizontalDrags() {
        val pager = show(StrictScrollViewPager(activity, null))
        // Without an adapter a touch is not handled.
        assertFalse(touch(pager, MotionEvent.ACTION_DOWN, 200f, 100f, intercept = false))
        pager.adapter = pages(2)
        idle()
        touch(pager, MotionEvent.ACTION_DOWN, 200f, 100f)
        // A move of 5 px across and 100 px down is not taken, while 100 px across and 5 px down
        // is.
        assertFalse(touch(pager, MotionEvent.ACTION_MOVE, 205f, 200f, 10))
        touch(pager, MotionEvent.ACTION_DOWN, 200f, 100f)
        assertTrue(touch(pager, MotionEvent.ACTION_MOVE, 100f, 105f, 10))
    }

    @Test
    fun strictScrollListViewStealsOnlyVerticalScrolls() {
        val list = show(StrictScrollListView(activity, null))
        list.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, (1..50).map { "$it" })
        idle()
        // Fifty rows make the list scrollable: a sideways move is left alone, and a mostly
        // vertical one is intercepted.
        assertFalse(touch(list, MotionEvent.ACTION_DOWN, 100f, 100f))
        assertFalse(touch(list, MotionEvent.ACTION_MOVE, 200f, 105f, 10))
        touch(list, MotionEvent.ACTION_DOWN, 100f, 100f)
        assertTrue(touch(list, MotionEvent.ACTION_MOVE, 105f, 200f, 10))
    }

    @Test
    fun swipableLayoutCentersSnapsAndStopsAtTheCenter() {
        val row = LinearLayout(activity)
        // Three 100 by 50 children are placed side by side.
        val (start, center, end) = (1..3).map { View(activity).also { v -> row.addView(v, 100, 50) } }
        val layout = SwipableLayout(activity, null).apply { addView(row) }
        val told = mutableListOf<Int>()
        layout.setOnInterceptTouchEventListener { _, ev -> told += ev.actionMasked }
        show(layout, 400, 50)
        assertEquals(400, center.width)
        // The center child is stretched to the layout's 400 px, and the initial scroll skips the
        // 100 px start child.
        assertEquals(start.width, layout.scrollX)
        layout.scrollTo(0, 0)
        // The down is recorded while scrolled to the start, and that makes the next scroll stop at
        // 100.
        touch(layout, MotionEvent.ACTION_DOWN, 10f, 10f)
        layout.scrollTo(150, 0) // a swipe from the start edge stops at the center
        assertEquals(100, layout.scrollX)
        layout.setCanScrollThrough(true)
        layout.scrollTo(180, 0)
        // With scrolling through allowed, the release at 180 snaps to the end child after a second
        // of animation: 100 + 400 + 100 - 400 = 200.
        touch(layout, MotionEvent.ACTION_UP, 10f, 10f, intercept = false)
        idle(1000)
        assertEquals(end.right - 400, layout.scrollX)
        // Only the intercepted down reached the listener, since the up went to onTouchEvent.
        assertEquals(listOf(MotionEvent.ACTION_DOWN), told)
        // A SwipableLayout with no child throws when it is laid out.
        assertThrows(IllegalStateException::class.java) { show(SwipableLayout(activity, null)) }
    }

    @Test
    fun scrollNumberPickerShowsAndSettlesOnNumbers() {
        val picker = show(ScrollNumberPicker(activity, null), 100, 50)
        picker.setMaxNumber(20)
        picker.setMinNumber(5)
        picker.setCurrentNumber(12)
        idle()
        val list = picker.listView
        // The range 5 to 20 gives 16 entries, with 12 at the top.
        assertEquals(16, list.adapter.count)
        assertEquals("12", (list.getChildAt(0) as TextView).text)
        picker.setMaxNumber(10)
        // Lowering the maximum below the current number pulls the number down to 10.
        assertEquals(10, picker.currentNumber)
        val told = mutableListOf<Int>()
        picker.setOnNumberChangedListener { _, n -> told += n }
        list.fling(-500)
        idle(2000)
        // Once the fling settles, the listener hears exactly one number, the final one, and the
        // top row sits flush at 0.
        assertEquals(listOf(picker.currentNumber), told)
        assertEquals(0, list.getChildAt(0).top)
    }

    @Test
    fun textValidatorLayoutConsultsItsValidator() {
        val field = TextValidatorLayout(activity, null)
        val edit = TextInputEditText(field.context)
        field.addView(edit)
        show(field)
        // The validator returns an error text, or null for valid input.
        field.setValidator { if (it.isNullOrEmpty()) "Required" else null }
        assertFalse(field.validate())
        assertEquals("Required", field.error)
        field.setText("ok")
        assertTrue(field.validate())
        assertNull(field.error)
        field.setText("")
        // With auto-validation, losing focus runs the validator on the now empty text.
        field.setAutoValidate(true)
        edit.requestFocus()
        edit.clearFocus()
        assertEquals("Required", field.error)
    }

    @Test
    fun formLayoutLaysOutTheFormBuiltInCode() {
        val form = FormLayout(activity, null)
        val section = form.builder.addSection("Account")
        section.addLabelValue().title("Name").text("Dana")
        section.addSwitch().text("Sync")
        form.builder.addPrimaryButton().buttonText("Save")
        // The section sits in a card as the form's first child, and the texts come out in the
        // order they were built.
        assertTrue(form.getChildAt(0) is MaterialCardView)
        assertEquals(listOf("Account", "Name", "Dana", "Sync", "Save"), texts(form))
    }
}
