package common

import androidx.lifecycle.MutableLiveData

/** A true/false LiveData that always holds a value. */
class Flags(initial: Boolean) : MutableLiveData<Boolean>(initial) {
    override fun getValue(): Boolean = super.getValue() == true
}
