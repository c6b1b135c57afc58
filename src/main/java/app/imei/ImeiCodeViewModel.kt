/*
 * Every scan outcome, success or error, is stored the same way: the string goes to the inherited
 * storedText and to the one-shot codeData event. Starting a scan also sets scanning and shows a
 * localized prompt.
 */
package app.imei

import app.i18n.normalize
import app.scan.ScanViewModel
import app.util.SingleLiveEvent

class ImeiCodeViewModel : ScanViewModel() {

    val codeData = SingleLiveEvent<String>()

    override fun onScanResult(code: String) {
        storedText = code
        codeData.value = code
    }

    override fun onScanError(code: String) {
        storedText = code
        codeData.value = code
    }

    override fun startScan() {
        super.startScan()
        scanning.value = true
        summaryMessage.value = normalize("enter_imei")
    }
}
