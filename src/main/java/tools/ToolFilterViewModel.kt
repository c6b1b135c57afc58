/*
 * Hands a chosen tool filter to whoever observes jaldaLorEvent: selectJaldaLor sets it as the
 * event's value.
 */
package tools

import androidx.lifecycle.ViewModel
import app.toolfilter.ToolFilterDataContainer
import app.util.SingleLiveEvent

class ToolFilterViewModel : ViewModel() {

    val jaldaLorEvent = SingleLiveEvent<ToolFilterDataContainer>()

    fun selectJaldaLor(jaldaLorDataContainer: ToolFilterDataContainer) {
        jaldaLorEvent.value = jaldaLorDataContainer
    }
}
