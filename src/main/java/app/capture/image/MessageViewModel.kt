/*
 * Keeps one nullable message in LiveData. The getter returns the mutable object itself, so
 * observers can also write to it.
 */
package app.capture.image

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.koin.core.component.KoinComponent

class MessageViewModel : ViewModel(), KoinComponent {

    private val _message = MutableLiveData<String?>()
    val message: MutableLiveData<String?>
        get() = _message

    fun setMessage(message: String?) {
        _message.value = message
    }

}
