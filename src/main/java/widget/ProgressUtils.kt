package widget

import com.google.android.material.slider.Slider

/** Millisecond values on a slider (a SafeSlider repairs an out-of-range state before it draws). */
object ProgressUtils {
    fun setValueFrom(slider: Slider, value: Long) {
        slider.valueFrom = value.toFloat()
    }

    fun setValueTo(slider: Slider, value: Long) {
        slider.valueTo = value.toFloat()
    }

    fun setValue(slider: Slider, value: Long) {
        slider.value = value.toFloat()
    }

    /** Puts the thumb at [value], which also becomes the start of the range. */
    fun resetTo(slider: Slider, value: Float) {
        slider.valueFrom = value
        slider.value = value
    }
}
