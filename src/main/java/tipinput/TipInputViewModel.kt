package tipinput

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.koin.core.component.KoinComponent

class TipInputViewModel(

) : ViewModel(), KoinComponent {

    /**
     * Holds the tip dialog's data so observing views redraw whenever it is replaced.
     */
    val inputData: MutableLiveData<TipInputDataContainer> = MutableLiveData()

    /**
     * Uses LiveData.setValue, so callers must be on the main thread.
     */
    fun setInputData(value: TipInputDataContainer) {
        inputData.value = value
    }

}
