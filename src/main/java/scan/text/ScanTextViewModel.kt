package scan.text

import app.scan.ScanViewModel
import app.util.SingleLiveEvent

class ScanTextViewModel : ScanViewModel() {

    // region Public fields

    val results = SingleLiveEvent<String>()

    // endregion

    // region Public methods

    override fun startScan() {
        super.startScan()

        // Marks the view model busy only after the base scan has started.
        busy.value = true
    }

    fun publishTexts(text: String?, summary: String?) {
        scannedIdMessage.value = text
        summaryMessage.value = summary
    }

    // endregion

    // region Callbacks

    override fun onScanResult(code: String) {
        // Store the value of the scanned label
        storedText = code
        // SingleLiveEvent delivers each scanned code to observers once.
        results.value = code
    }

    override fun onScanError(code: String) {
        // Store the value of the scanned label
        storedText = code
        // Errors are stored and published exactly like successful scans.
        results.value = code
    }

    // endregion
}
