package gesture

/** Told about the pinch/pan gestures of a [GestureImageView]. */
interface GestureCallback {
    fun onGestureEnd(px: Float, py: Float)

    fun onGestureUpdate(px: Float, py: Float)

    /** A fling; [px]/[py] are its velocities. True when the swipe was handled. */
    fun onSwipe(left: Boolean, up: Boolean, px: Float, py: Float): Boolean
}
