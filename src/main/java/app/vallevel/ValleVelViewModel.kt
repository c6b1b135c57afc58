/*
 * Lets the user pick a name for a machine and submits it through checkNameAvailable. The name
 * comes either from checking one of the provider names loaded from FleetRepository or from typing
 * into a free-text field. The checkboxes and the text field exclude each other: checking a box
 * unchecks the other boxes and clears the text, and typing unchecks every box. setJournalSettings
 * should run before a submit so the right machine id is sent. start sets the labels, computes
 * whether submit is enabled and loads the names. Results and errors go out through the inherited
 * LiveData fields, and both requests are disposed when the view model is cleared.
 */
package app.vallevel

import app.fleet.repository.FleetRepository
import app.fleet2.Machine
import app.i18n.normalize
import app.list.items.ListItemModel
import app.tablecheck.CheckAdapter
import app.tablecheck.CheckListener
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import app.util.SingleLiveEvent
import api.error.ApiErrorCode
import com.tortevio.unified.api.errorshandling.ApiException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import model.ProviderNames
import org.koin.core.component.inject
import tabledetails2.TableDetailsViewModel

class ValleVelViewModel : TableDetailsViewModel(), EditTextItemListener, CheckListener {

    private var fleetLoadDisposable: Disposable? = null
    private val repository: FleetRepository by inject()
    private var saveDisposable: Disposable? = null

    /**
     * Triggered through clearValue after a successful submit; observers get it from
     * getSaveSuccessLiveDataProperty.
     */
    private val saveSuccessLiveData = SingleLiveEvent<Void>()
    private val infoItems = ArrayList<CheckAdapter>()
    private val editTextItem = EditTextItem(this)

    /**
     * Defaults to an empty Machine, so machine is never null, even when setJournalSettings
     * receives null.
     */
    private var machine: Machine = Machine()

    fun getSaveSuccessLiveDataProperty(): SingleLiveEvent<Void> {
        return saveSuccessLiveData
    }

    fun start() {
        optionChecked.value = normalize("my_fleet_select_driving_journal")
        optionItems.value = normalize("confirm")
        loadData.value = true
        selectCustomOption()
        updateSubmitEnabled()
        loadDrivingJournals()
    }

    fun setJournalSettings(machine: Machine?) {
        this.machine = machine ?: Machine()
    }

    override fun onEnterPressed(viewModel: EditTextItem) {
        buttonVisible.clearValue()
    }

    override fun onTextChanged(editTextViewModel: EditTextItem?, text: String?) {
        // Only non-empty text unchecks the boxes. Clearing the field leaves the boxes as they are.
        if (!text.isNullOrEmpty()) {
            for (adapter in infoItems) {
                adapter.checked = false
                adapter.updateCheckState()
            }
        }
        updateSubmitEnabled()
    }

    override fun loadExpenses() {
        buttonVisible.clearValue()
        val text = selectedText
        // Nothing is sent when neither the text field nor a checked box gives a non-empty name.
        if (text != null && text.isNotEmpty()) {
            saveValleVel(machine.machineId, text)
        }
    }

    override fun onRefresh() {
        // ignore
    }

    override fun onCheckChanged(viewModel: CheckAdapter, checked: Boolean) {
        buttonVisible.clearValue()
        for (checkAdapter in infoItems) {
            // Every other box is unchecked, so at most one stays checked. The text is cleared so
            // that selectedText falls back to the checked name.
            if (checkAdapter != viewModel) {
                checkAdapter.checked = false
                checkAdapter.updateCheckState()
            }
        }
        editTextItem.text = null
        updateSubmitEnabled()
    }

    private fun saveValleVel(machineId: Int, selectedText: String) {
        saveDisposable?.dispose()
        saveDisposable = repository.checkNameAvailable(selectedText, machineId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.value = true }
            .doFinally { loading.value = false }
            .subscribe({ isSuccess -> handleSaveResult(isSuccess) }, { error -> postSaveError(error) })
    }

    private fun handleSaveResult(isSuccess: Boolean) {
        // A false reply becomes an UNKNOWN_ERROR ApiException and is posted the same way as
        // request errors.
        if (isSuccess) {
            saveSuccessLiveData.clearValue()
        } else {
            emptyVisible.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    private fun loadDrivingJournals() {
        fleetLoadDisposable?.dispose()
        fleetLoadDisposable = repository.getSummary()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onStart.value = true }
            .doFinally { onStart.value = false }
            .subscribe({ result -> handleJournalResult(result) }, { error -> postLoadError(error) })
    }

    private fun postSaveError(throwable: Throwable) {
        emptyVisible.value = throwable
    }

    private fun handleJournalResult(providerNames: ProviderNames) {
        rebuildInfoItems(
            providerNames.defaultProviderNames,
            providerNames.customProviderNames
        )
        refreshItems()
    }

    private fun postLoadError(throwable: Throwable) {
        emptyVisible.value = throwable
    }

    private fun rebuildInfoItems(defaultNames: List<String>?, customNames: List<String>?) {
        // Rebuilding drops the old boxes together with their checked state.
        infoItems.clear()
        if (!defaultNames.isNullOrEmpty()) {
            for (name in defaultNames) {
                // One fixed default name is skipped. Every custom name is kept and is added after
                // the defaults.
                if (name != "Infobric") {
                    val adapter = CheckAdapter(this)
                    adapter.title = name
                    infoItems.add(adapter)
                }
            }
        }
        if (!customNames.isNullOrEmpty()) {
            for (name in customNames) {
                val adapter = CheckAdapter(this)
                adapter.title = name
                infoItems.add(adapter)
            }
        }
    }

    private fun refreshItems() {
        val items: MutableList<ListItemModel> = ArrayList()
        // Checkboxes come first and the free-text item always comes last.
        items.addAll(infoItems)
        items.add(editTextItem)
        errorEvents.value = items
    }

    private val selectedText: String?
        get() {
            // Typed text takes priority. For example, text " Van " with the box "Truck" checked
            // gives "Van", while text of only spaces trims to "" and blocks submit.
            var text = editTextItem.text
            if (text.isNullOrEmpty()) {
                text = infoItems.firstOrNull { it.checked }?.title
            }
            return text?.trim()
        }

    private fun selectCustomOption() {
        editTextItem.hint = normalize("enter_your_own")
    }

    private fun updateSubmitEnabled() {
        // Submit is enabled only when the trimmed selected name is non-empty.
        dialogVisible.value = !selectedText.isNullOrEmpty()
    }

    override fun onCleared() {
        fleetLoadDisposable?.dispose()
        saveDisposable?.dispose()
    }
}
