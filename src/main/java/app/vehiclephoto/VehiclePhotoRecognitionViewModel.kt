/*
 * Holds a recognized value and message for the photo recognition screen and turns user actions
 * into one-shot events. publishRecognizedValue sends the current value through resultRequest,
 * clearResult posts null to it, and setRecognition updates both fields together.
 */
package app.vehiclephoto

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent

class VehiclePhotoRecognitionViewModel : ViewModel(), KoinComponent {

    var recognizedValue = MutableLiveData<String>()
    var recognizedMessage = MutableLiveData<String>()
    val retakeRequest = SingleLiveEvent<Void>()
    val resultRequest = SingleLiveEvent<String>()

    fun requestRetake() {
        this.retakeRequest.clearValue()
    }

    fun publishRecognizedValue() {
        this.resultRequest.value = this.recognizedValue.value
    }

    fun clearResult() {
        this.resultRequest.value = null
    }

    fun setRecognition(value: String?, message: String?) {
        this.recognizedValue.value = value
        this.recognizedMessage.value = message
    }

}
