/*
 * Holds one observable LiveData per field of the input container so a view can bind to them, and
 * populateFields copies a container's values into all of them in one pass.
 */
package app.tipinput

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.koin.core.component.KoinComponent
import tipinput.TipInputMessageDataContainer

class TipEditTextInputViewModel: ViewModel(), KoinComponent {
    val title = MutableLiveData<String>()
    val messageData = MutableLiveData<TipInputMessageDataContainer>()
    val keyboardType = MutableLiveData<Int>()
    val placeholder = MutableLiveData<String>()
    val inputText = MutableLiveData<String>()
    val literal = MutableLiveData<String>()
    val positiveButtonTitle = MutableLiveData<String>()
    val negativeButtonTitle = MutableLiveData<String>()

    /**
     * A null container sets every field to null, clearing earlier values; since it assigns value
     * directly, it must be called on the main thread.
     */
    fun populateFields(data: TipEditTextInputDataContainer?) {
        title.value = data?.title
        messageData.value = data?.messageData
        keyboardType.value = data?.keyboardType
        placeholder.value = data?.placeholder
        literal.value = data?.literal
        inputText.value = data?.inputText
        positiveButtonTitle.value = data?.positiveButtonTitle
        negativeButtonTitle.value = data?.negativeButtonTitle
    }
}
