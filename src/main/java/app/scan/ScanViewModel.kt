/*
 * Shared base for scan screens. It exposes LiveData for status text, flags and one-shot errors,
 * and subclasses supply onScanResult and onScanError. startScan sets the started flag and two
 * texts, so an override that skips super leaves them unset.
 */
package app.scan

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.i18n.normalize
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent

abstract class ScanViewModel : ViewModel(), KoinComponent {
    val scanStatus = MutableLiveData<String>()
    val scanning = MutableLiveData<Boolean>()
    val scannedIdMessage = MutableLiveData<String>()
    val summaryMessage = MutableLiveData<String>()
    val scanStarted = MutableLiveData<Boolean>()
    val busy = MutableLiveData<Boolean>()
    val errorEvents = SingleLiveEvent<Throwable>()
    /**
     * Subclasses can use this, and it starts as an empty string.
     */
    protected var storedText: String = ""

    abstract fun onScanResult(result: String)
    abstract fun onScanError(message: String)

    /**
     * Sets values with value rather than postValue, so it must be called on the main thread.
     */
    open fun startScan() {
        scanStarted.value = true
        scannedIdMessage.value = normalize("scanned_id")
        scanStatus.value = normalize("scanning")
    }
}
