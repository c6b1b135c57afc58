/*
 * Exposes two integer counts as observable events, and each setter simply pushes its value into
 * the matching event.
 */
package app.mapoverlay2

import androidx.lifecycle.ViewModel
import app.util.SingleLiveEvent

class IntSignalViewModel : ViewModel() {

    val firstCountLiveData = SingleLiveEvent<Int>()
    val secondCountLiveData = SingleLiveEvent<Int>()

    fun setSecondCount(value: Int) {
        secondCountLiveData.value = value
    }

    fun setFirstCount(value: Int) {
        firstCountLiveData.value = value
    }
}
