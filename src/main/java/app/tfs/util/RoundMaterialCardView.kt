/*
 * A MaterialCardView that resets its corner radius from its own width after each layout that
 * changes its bounds.
 */
package app.tfs.util

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.card.MaterialCardView

class RoundMaterialCardView : MaterialCardView {
  constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
  constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) :
      super(context, attributeSet, defStyleAttr)

  /**
   * Runs normal layout first, then sets the radius only when bounds changed; for example, left 40
   * and right 160 give width 120 and radius 60.
   */
  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    // Corner radius of half the width makes the card round
    if (changed) setRadius(Math.abs(right - left) / 2.0f)
  }
}
