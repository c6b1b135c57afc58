/*
 * Looks up a scanned or typed tool code through ToolApi and routes the answer to one of several
 * single events: a tool flagged as replacement, a tool with an id that leads to the installation
 * screen, or a tool without an id. ScanViewModel calls onScanResult or onScanError with the code;
 * both store it and start the same lookup, differing only in the flag passed on to the
 * installation input. Errors other than an empty server reply go to errorEvents.
 */
package scantool

import com.tortevio.unified.api.errorshandling.ApiException
import api.error.ApiErrorCode
import app.i18n.normalize
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.inject
import app.scan.ScanViewModel
import app.tool.TelvoRo
import app.api.tool.ToolApi
import tools.ToolDetailsInputDataContainer
import app.fleet2.MenuItem2
import app.util.SingleLiveEvent

class ScanToolViewModel : ScanViewModel(){

    val scanService: ToolApi by inject()
    private var searchDisposable: Disposable? = null
    /**
     * Backs toolFound, so observers of toolFound receive the tools that came back without a tool
     * id.
     */
    private val unrecognizedTool = SingleLiveEvent<TelvoRo>()

    /*
    Indicates the tool has been found.
     */
    val toolFound: SingleLiveEvent<TelvoRo>
        get() {
            return unrecognizedTool
        }
    val selectedTool: SingleLiveEvent<TelvoRo> = SingleLiveEvent()
    val notFoundEvent: SingleLiveEvent<Void> = SingleLiveEvent()
    val unavailableTool: SingleLiveEvent<TelvoRo> = SingleLiveEvent()

    val installationState: SingleLiveEvent<ToolDetailsInputDataContainer> = SingleLiveEvent()

    override fun onScanResult(code: String) {
        storedText = code
        // false marks a normal scan; onScanError passes true for the same lookup.
        searchTool(code, false)
    }

    override fun onScanError(code: String) {
        storedText = code
        searchTool(code, true)
    }

    override fun startScan() {
        super.startScan()
        busy.value = false
        // busy is cleared when a scan starts; the scanning flag tracks the lookup instead.
        summaryMessage.value = "tool_scan_code_placeholder".normalize()
    }

    fun selectTool(telvoRo: TelvoRo) {
        selectedTool.value = telvoRo
    }

    private fun searchTool(storedText: String, bool: Boolean) {
        // An empty code is ignored and no request is made.
        if (storedText.isEmpty()) return

        // The earlier lookup is disposed first, so only the newest code's answer is handled.
        searchDisposable?.dispose()
        searchDisposable = scanService.getToolByCode(storedText)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { scanning.value = true }
            .doFinally { scanning.value = false }
            .subscribe({ handleToolResult(it, bool) }, {throwable -> handleError(throwable) })
    }

    private fun handleError(throwable: Throwable) {

        // An empty server reply clears notFoundEvent instead of being reported as an error.
        if (throwable is ApiException && throwable.errorCode == ApiErrorCode.NULL_RESPONSE) {
            notFoundEvent.clearValue()
        } else {
            errorEvents.value = throwable
        }

    }

    private fun handleToolResult(tool: TelvoRo, errorCode: Boolean) {
        // A tool flagged as replacement goes to unavailableTool whatever its id.
        if (tool.replacement) {
            unavailableTool.value = tool
        } else {

            val toolId = tool.tool?.toolId
            if (toolId != null) {
                // The scan flag is passed on as the fourth value of the installation input,
                // together with the tool installation menu item.
                installationState.value = ToolDetailsInputDataContainer(toolId, null, true, errorCode, MenuItem2.toolInstallation)
            } else {
                unrecognizedTool.value = tool
            }
        }
    }

    override fun onCleared() {
        super.onCleared()

        // A lookup still running when the view model is cleared is disposed.
        searchDisposable?.dispose()
    }
}
