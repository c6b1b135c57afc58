package tools

import androidx.lifecycle.ViewModel
import app.brideza.JaldaLorDataContainer
import app.util.SingleLiveEvent

class JaldaLorViewModel : ViewModel() {

    /**
     * One-shot event, so a chosen filter is not delivered again on resubscription.
     */
    val jaldaLorEvent = SingleLiveEvent<JaldaLorDataContainer>()

    fun selectJaldaLor(jaldaLorDataContainer: JaldaLorDataContainer) {
        jaldaLorEvent.value = jaldaLorDataContainer
    }
}
