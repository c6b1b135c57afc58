/*
 * Turns a scanned code into a tool lookup and publishes the outcome for the scan screen. Both
 * onScanResult and onScanError store the code and call lookupTool; they differ only in the flag
 * that ends up in the tool container. One lookup runs at a time: searchJob holds it, and a new
 * scan or onCleared disposes it. The request subscribes on the IO scheduler and reports on the
 * main thread, with scanning true while it runs.
 */
package app.scantool

import api.error.ApiErrorCode
import app.api.tool.ToolApi
import app.fleet2.MenuItem2
import app.i18n.normalize
import app.scan.ScanViewModel
import app.tool.TelvoRo
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import tools.ToolDetailsInputDataContainer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ScanToolViewModel : ScanViewModel() {

    val repository: ToolApi by inject()
    private var searchJob: Disposable? = null

    private val toolState = SingleLiveEvent<ToolDetailsInputDataContainer>()
    val notFoundEvent = SingleLiveEvent<Void>()
    val nullResponseEvent = SingleLiveEvent<Void>()

    fun getToolState(): SingleLiveEvent<ToolDetailsInputDataContainer> = toolState

    // Cancels any running lookup before starting a new one for the code
    private fun lookupTool(code: String, isCallbackSkiped: Boolean) {
        // An empty code starts nothing and leaves any running lookup alone.
        if (code.isEmpty()) return
        // Disposing first means a slower earlier reply can never overwrite the result of the newer
        // scan.
        searchJob?.dispose()
        searchJob = repository.getToolByCode(code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { scanning.setValue(true) }
            .doFinally { scanning.setValue(false) }
            .subscribe(
                { telvoRo -> onToolFound(telvoRo, isCallbackSkiped) },
                { error -> onLookupError(error) }
            )
    }

    private fun onLookupError(throwable: Throwable) {
        // A null-response failure is kept out of errorEvents; every other failure goes there.
        if (throwable is ApiException && throwable.errorCode == ApiErrorCode.NULL_RESPONSE) {
            nullResponseEvent.clearValue()
        } else {
            errorEvents.setValue(throwable)
        }
    }

    private fun onToolFound(data: TelvoRo, isCallbackSkiped: Boolean) {
        // A reply without a tool or without a toolId counts as not found rather than as an error.
        val toolId = data.tool?.toolId
        if (toolId != null) {
            toolState.setValue(
                ToolDetailsInputDataContainer(
                    toolId,
                    null,
                    true,
                    isCallbackSkiped,
                    MenuItem2.myTools
                )
            )
        } else {
            notFoundEvent.clearValue()
        }
    }

    override fun onScanResult(code: String) {
        storedText = code
        lookupTool(code, false)
    }

    override fun onScanError(code: String) {
        storedText = code
        lookupTool(code, true)
    }

    override fun startScan() {
        super.startScan()
        // A fresh scan clears busy and shows the scan prompt.
        busy.setValue(false)
        summaryMessage.setValue(normalize("tool_scan_code_placeholder"))
    }

    override fun onCleared() {
        super.onCleared()
        searchJob?.dispose()
    }
}
