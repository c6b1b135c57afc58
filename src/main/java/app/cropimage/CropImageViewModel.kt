/*
 * Holds the crop screen's bitmap, info text and creation date as LiveData for observers.
 * postResult writes all three together. The getters return the mutable instances, so callers can
 * also write any field directly.
 */
package app.cropimage

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.koin.core.component.KoinComponent
import java.util.Date

class CropImageViewModel : ViewModel(), KoinComponent {

    private val createdDate = MutableLiveData<Date?>()

    fun getCreatedDate(): MutableLiveData<Date?> {
        return createdDate
    }

    private val bitmap = MutableLiveData<Bitmap?>()

    fun getBitmap(): MutableLiveData<Bitmap?> {
        return bitmap
    }

    private val infoText = MutableLiveData<String?>()

    fun getInfoText(): MutableLiveData<String?> {
        return infoText
    }

    /**
     * The values are assigned through setValue, which LiveData accepts only on the main thread.
     */
    fun postResult(bitmap: Bitmap?, infoText: String?, date: Date?) {
        this.bitmap.value = bitmap
        this.infoText.value = infoText
        createdDate.value = date
    }
}
